/*
 * Sends one text message through the Wireless Messaging API on a new thread, so the caller returns
 * at once and the listener is called from that thread.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
	// Выполняет соединение в отдельной нити.
	public static final void sendSms(final SmsListener listener, final String msgText,
			final String phoneNumber)
	{
	    Thread connectionThread = new Thread()
	    	{
	    		public final void run()
	            {
	                MessageConnection currentConnection = null;
	                try
	                {
	                    // формируем SMS
	                	currentConnection = (MessageConnection) Connector.open("sms://" + phoneNumber);
	                	TextMessage currentMessage = (TextMessage) currentConnection.newMessage(MessageConnection.TEXT_MESSAGE);
	                    
	                    currentMessage.setPayloadText(msgText);
	
	                    // отправляем SMS
	                    currentConnection.send(currentMessage);
	                    // The connection is closed before onSmsSent; if the callback throws, the
	                    // catch below still calls onSmsFailed.
	                    currentConnection.close();

	                    listener.onSmsSent();
	                } // try
	                catch (Exception ex) 
	                {
	                    try
	                    {
	                        // currentConnection is still null if Connector.open failed, so this
	                        // close throws and the inner catch swallows it before onSmsFailed
	                        // runs.
	                        currentConnection.close();
	                    } // try
	                    catch (Exception e)
	                    {
	                        // the connection did not open
	                    } // catch
	                    listener.onSmsFailed();
	                } // catch
	            } // Thread.run()
	    	}; // inner class definition...
	
	    connectionThread.start();
	} // sendSms()
}
