/*
 * Adds no members; it only sits between KeyCodes and SoundData in the class chain.
 */
package unnamed;

public class Fonts extends KeyCodes
{
}
