/*
 * Monitor-based gate: threads block in waitUntilOpen until open() sets the flag and notifies all
 * waiters; waitMillis waits on the same monitor and loops on elapsed time, so a notification from
 * open() does not end it early.
 */
package unnamed;

public final class Gate
{
	private boolean open;
	
	public Gate(boolean initState)
	{
		open = initState;
	} // Gate()
	
	public final synchronized void close()
	{
		open = false;
	}
	
	public final synchronized void open()
	{
		open = true;
		notifyAll();
	}
	
	public final synchronized void waitUntilOpen()
	{
		while (!open)
			try
			{
				wait();
			} // try
			catch (Exception ex)
			{
			} // catch
	} // waitUntilOpen()
	
	public final synchronized void waitMillis(long millis)
	{
		long startTime = System.currentTimeMillis(), tickTime = 0;
		
		while (tickTime < millis)
		{
			try
			{
				wait(millis - tickTime);
			}
			catch (Exception ex)
			{
			}
			tickTime = System.currentTimeMillis() - startTime;
		} // while()
	} // waitMillis()
} // Gate
