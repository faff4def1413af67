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
	static Class classCache;


	private static void handleMessage(String s)
	{
		System.out.println(s);
	}


	public static void trace(int i, String s)
	{
        
			if(withTraces)
			{
				try
				{
					// Invocación por reflexión de com.ibm.dse.base.Trace.trace(int, String)
					Class aclass[] = new Class[2];
					aclass[0] = Integer.TYPE;
					aclass[1] = Class.forName("java.lang.String");
					Object aobj[] = new Object[2];
					aobj[0] = new Integer(i);
					aobj[1] = s;
					Class.forName("com.ibm.dse.base.Trace").getMethod("trace", aclass).invoke(null, aobj);
				}
				catch(Exception exception) { }
			} else
			{
				handleMessage(s);
			}
		 
	}
}
