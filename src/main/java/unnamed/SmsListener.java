/*
 * Callback pair reporting whether an SMS send succeeded or failed.
 */
package unnamed;

public interface SmsListener {

    public void onSmsSent();

    public void onSmsFailed();
}
