/*
 * Stand-in for the phone network that sends an SMS: the connection MicroEmulator opens for
 * "sms://NUMBER" (it looks for this class by the protocol's name; the one in microemu-jsr-120
 * returns no connection). The message really carries the number and the text; send refuses a
 * message without a number and otherwise hands it to the console instead of a network.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
	private static final String SCHEME = "sms://";

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type)
	{
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address)
	{
		if (!TEXT_MESSAGE.equals(type))
			throw new IllegalArgumentException("only text messages: " + type);
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException
	{
		String number = message.getAddress() == null || !message.getAddress().startsWith(SCHEME)
				? "" : message.getAddress().substring(SCHEME.length());
		if (number.length() == 0)
			throw new IOException("no phone number to send to");
		System.out.println("SMS to " + number + ": " + ((TextMessage)message).getPayloadText());
	}

	public int numberOfSegments(Message message)
	{
		return 1;
	}

	public Message receive() throws IOException
	{
		throw new IOException("this network only sends");
	}

	public void setMessageListener(MessageListener listener) throws IOException
	{
		throw new IOException("this network only sends");
	}

	public void close()
	{
	}

	private static final class Text implements TextMessage
	{
		private String address, payload;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public java.util.Date getTimestamp()
		{
			return null;
		}

		public String getPayloadText()
		{
			return payload;
		}

		public void setPayloadText(String text)
		{
			payload = text;
		}
	}
}
