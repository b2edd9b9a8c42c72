package ca.syberia.util;

/**
 * Provides important static utility functions to help determine the 
 * execution platform.
 * 
 * 
 */
public class PlatformHelper 
{
    private final static String OS_NAME = "os.name";                                // name of operating system
    private final static String OS_ARCH = "os.arch";                                // architecture of operating system
    private final static String JAVA_VM_NAME = "java.vm.name";                      // name of virtual machine
    private final static String JAVA_VM_VENDOR = "java.vm.vendor";                  // name of vm vendor
    
    private final static int OS_UNKNOWN = 0;
    private final static int OS_WINDOWS = 2;
    private final static int OS_LINUX = 3;
    private final static int OS_MAC = 4;
    private final static int OS_SOLARIS = 5;
    
    private static int OS;
    private static boolean GCJ;
    private static boolean JVM;
    private static boolean JVM_64BIT;
    
    /**
     * Runs once at class load; later changes to these system properties are not seen.
     */
    static
    {
        String osName = System.getProperty(OS_NAME);
        
        // Prefix match on the lower-cased name: "Mac OS X" maps to Mac and "SunOS" to Solaris;
        // anything else is OS_UNKNOWN.
        if(osName.toLowerCase().startsWith("linux"))
            OS = OS_LINUX;
        else if(osName.toLowerCase().startsWith("windows"))
            OS = OS_WINDOWS;
        else if(osName.toLowerCase().startsWith("mac"))
            OS = OS_MAC;
        else if(osName.toLowerCase().startsWith("sun"))
            OS = OS_SOLARIS;
        else
            OS = OS_UNKNOWN;
        
        String virtualMachine = System.getProperty(JAVA_VM_NAME);
        
        // Exact, case-sensitive match on the VM name.
        if(virtualMachine.equals("GNU libgcj"))
            GCJ = true;
        else
            GCJ = false;
        
        String vendor = System.getProperty(JAVA_VM_VENDOR);
        // Case-sensitive substring match on the vendor string.
        if(vendor.contains("Sun") || vendor.contains("Oracle"))
            JVM = true;
        else
            JVM = false;
        
        //any architecture name containing "64" is treated as 64-bit
        String arch = System.getProperty(OS_ARCH);
        // Names such as "amd64", "x86_64" and "aarch64" all count as 64-bit.
        if(arch.contains("64"))
            JVM_64BIT = true;
        else
        	JVM_64BIT = false;
    }
    
    /** private constructor to prevent instantiation */
    private PlatformHelper() { }
    
    /** 
     * @return true for windows 
     */
    public static boolean isWindows()
    {
        return OS == OS_WINDOWS;
    }
    
    /** 
     * @return true for linux 
     */
    public static boolean isLinux()
    {
        return OS == OS_LINUX;
    }
    
    /** 
     * @return true for Mac 
     */
    public static boolean isMac()
    {
        return OS == OS_MAC;
    }
    
    /** 
     * @return true for Solaris 
     */
    public static boolean isSolaris()
    {
        return OS == OS_SOLARIS;
    }
    
    /**
     * @return true if this is the GCJ virtual machine
     */
    public static boolean isGcj()
    {
        return GCJ;
    }    

    /** 
     * @return true if the os is linux, mac, or solaris
     * */
    public static boolean isUnix()
    {
        // An OS_UNKNOWN platform is never treated as Unix.
        return isLinux() || isMac() || isSolaris();
    }
    
    /** 
     * @return true if the virtual machine is the Sun or Oracle JVM (32 or 64-bit)
     */
    public static boolean isJvm()
    {
        return JVM;
    }
    
    /**
     * @return true if the operating system architecture name contains "64"
     */
    public static boolean is64BitJvm()
    {
    	return JVM_64BIT;
    }
}
