/*
 * Adds no members; it only sits between KeyCodes and GameObject in the class chain.
 */
package unnamed;

public class Fonts extends KeyCodes
{
}
