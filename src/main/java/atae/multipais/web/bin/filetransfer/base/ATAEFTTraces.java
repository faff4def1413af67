/*
 * Sends trace messages either to an external trace class reached by reflection or to standard
 * output, as chosen by the public withTraces flag.
 */
package atae.multipais.web.bin.filetransfer.base;

public class ATAEFTTraces
{

	public static boolean withTraces = false;
	public static final int Display = 1;
	public static final int Information = 2;
	public static final int Warning = 4;
	public static final int Error = 8;
	public static final int Severe = 16;
	public static final int Debug = 32;
	public static final int All = 127;


	private static void handleMessage(String message)
	{
		System.out.println(message);
	}


	public static void trace(int level, String message)
	{
        
			if(withTraces)
			{
				try
				{
					// Invocación por reflexión de com.ibm.dse.base.Trace.trace(int, String)
					Class parameterTypes[] = new Class[2];
					parameterTypes[0] = Integer.TYPE;
					parameterTypes[1] = String.class;
					Object arguments[] = new Object[2];
					arguments[0] = new Integer(level);
					arguments[1] = message;
					// The class is looked up on every call; if it is absent or the call fails, the
					// exception is ignored and the message is not output anywhere.
					Class.forName("com.ibm.dse.base.Trace").getMethod("trace", parameterTypes).invoke(null, arguments);
				}
				catch(Exception exception) { }
			} else
			{
				// Standard output receives only the text, and the level is dropped.
				handleMessage(message);
			}
		 
	}
}
