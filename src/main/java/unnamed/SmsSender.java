package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
	// Выполняет соединение в отдельной нити.
	public static final void sendSms(final GameLoop loop, final String msgText,
			final String phoneNumber)
	{
	    Thread connectionThread = new Thread()
	    	{
	    		private final String pn = phoneNumber;
	    		private final String mt = msgText;
	    		private final GameLoop l = loop;
	
	    		public final void run()
	            {
	                MessageConnection currentConnection = null;
	                try
	                {
	                    // формируем SMS
	                	currentConnection = (MessageConnection) Connector.open("sms://" + pn);
	                	TextMessage currentMessage = (TextMessage) currentConnection.newMessage(MessageConnection.TEXT_MESSAGE);
	                    
	                    currentMessage.setPayloadText(mt);
	
	                    // отправляем SMS
	                    currentConnection.send(currentMessage);
	                    currentConnection.close();

	                    l.update();
	                } // try
	                catch (Exception ex) 
	                {
	                    try
	                    {
	                        currentConnection.close();
	                    } // try
	                    catch (Exception e)
	                    {
	                        // the connection did not open
	                    } // catch
	                    l.render();
	                } // catch
	            } // Thread.run()
	    	}; // inner class definition...
	
	    connectionThread.start();
	} // sendSms()
}
