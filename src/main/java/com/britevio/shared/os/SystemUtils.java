/*
 * Detects the operating system once, when the class loads, and publishes it through the public
 * static fields: OS holds the family, UNIX_WHO the Unix flavor, osNameStr the raw os.name value
 * and osNameFullStr a short name and version. On Linux the name comes from the first known release
 * file found under /etc, and for the version-style files `lsb_release -d` may replace it; other
 * Unix flavors take the version reported by OperatingSystemMXBean. Any throwable in detection sets
 * OS to INIT_PROBLEM. execSimpleCmd runs a command and returns the first line of its early output.
 */
package com.britevio.shared.os;

import com.britevio.log.RTLogger;
import com.britevio.sa.ExecResult;
import com.britevio.sa.ExecUtils;
import com.britevio.shared.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils
{

   public static final int INIT_PROBLEM = -1;

   public static final int OTHER = 0;

   public static final int WINDOWS = 1;

   public static final int UNIX = 2;

   /**
    * Stays 0 (OTHER) when os.name is null.
    */
   public static int OS = 0;

   /**
    * Stays 0 for a Unix that matches none of the flavor branches, such as AIX or IRIX.
    */
   public static int UNIX_WHO = 0;

   public static final int UNIX_LINUX = 1;

   public static final int UNIX_HPUX = 2;

   public static final int UNIX_SUN = 3;

   public static final int UNIX_MAC = 4;

   public static final int UNIX_FREBSD = 5;

   public static final int UNIX_OS400 = 6;

   /**
    * Keeps the original case of os.name; only the local copy is lowercased for matching.
    */
   public static String osNameStr = "Other";

   /**
    * Stays empty on Windows, on OTHER, and on Linux when no release file is usable.
    */
   public static String osNameFullStr = "";

   /**
    * Filled only on Linux; the order decides the result, since the first existing file ends the
    * scan.
    */
   public static ArrayList<String> knownLinuxVersionFiles = new ArrayList<>(0);

   static
   {
      try
      {
         OperatingSystemMXBean osBean = java.lang.management.ManagementFactory.getOperatingSystemMXBean();
         String osVersionFromBean = osBean.getVersion();

         String osName = System.getProperty("os.name");
         osNameStr = osName;
         if (osNameStr == null)
         {
            osNameStr = "Other";
         } else
         {
            osName = osName.toLowerCase();
            // Windows is tested first; the Unix test also accepts any name merely containing "400"
            // or "unix".
            if (osName.indexOf("windows") != -1)
            {
               OS = WINDOWS;

            } else if (osName.indexOf("linux") != -1 || osName.indexOf("sun os") != -1 || osName.indexOf("sunos") != -1 || osName.indexOf("solaris") != -1
                  || osName.indexOf("mpe/ix") != -1 || osName.indexOf("hp-ux") != -1 || osName.indexOf("aix") != -1
                  || osName.indexOf("freebsd") != -1 || osName.indexOf("irix") != -1 || osName.indexOf("digital unix") != -1 || osName.indexOf("unix") != -1
                  || osName.indexOf("400") != -1 || osName.indexOf("mac os x") != -1)
            {
               OS = UNIX;

               // The flavor checks run in a fixed order, so a name matching several (for example
               // containing both "linux" and "400") takes the first.
               if (osName.indexOf("linux") != -1)
               {
                  UNIX_WHO = UNIX_LINUX;
                  try
                  {
                     // 20 is exactly the number of names added below.
                     knownLinuxVersionFiles.ensureCapacity(20);
                     knownLinuxVersionFiles.add("debian_version");
                     knownLinuxVersionFiles.add("gentoo-release");
                     knownLinuxVersionFiles.add("fedora-release");
                     knownLinuxVersionFiles.add("mandriva-release");
                     knownLinuxVersionFiles.add("mandrake-release");
                     knownLinuxVersionFiles.add("meego-release");
                     knownLinuxVersionFiles.add("arch-release");
                     knownLinuxVersionFiles.add("oracle-release");
                     knownLinuxVersionFiles.add("enterprise-release");
                     knownLinuxVersionFiles.add("ovs-release");
                     knownLinuxVersionFiles.add("vmware-release");
                     knownLinuxVersionFiles.add("redhat-release");
                     knownLinuxVersionFiles.add("SuSE-release");
                     knownLinuxVersionFiles.add("bluewhite64-version");
                     knownLinuxVersionFiles.add("slamd64-version");
                     knownLinuxVersionFiles.add("slackware-version");
                     knownLinuxVersionFiles.add("alpine-release");
                     knownLinuxVersionFiles.add("system-release");
                     knownLinuxVersionFiles.add("centos-release");
                     knownLinuxVersionFiles.add("issue.net");

                     File etc = new File("/etc");
                     if (etc.isDirectory())
                     {
                        for (String fname : knownLinuxVersionFiles)
                        {
                           File pr = new File(etc, fname);
                           if (pr.exists())
                           {
                              String release_or_version = FileUtils.readFile(pr);
                              RTLogger.print(1, release_or_version);

                              // Such an issue.net still ends the scan at the break below, so
                              // osNameFullStr stays empty.
                              if (fname.equals("issue.net") && release_or_version.contains("Linux"))
                              {
                                 // do nothing here, such an issue.net carries no usable version

                              } else if (fname.endsWith("version"))
                              { // keep only major.minor of the version

                                 // Slackware 14.0
                                 // 3.10.17
                                 Pattern verT = Pattern.compile(".*?(\\d+\\.\\d+)\\.\\d+\\s*");
                                 // For content "3.10.17" plus a trailing newline the group is
                                 // "3.10"; a two-part version such as "14.0" does not match and is
                                 // kept whole.
                                 Matcher mt = verT.matcher(release_or_version);
                                 if (mt.matches())
                                    release_or_version = mt.group(1);

                                 // Drops the first character and the 8-character
                                 // "_version"/"-version" suffix, then capitalizes:
                                 // "debian_version" gives "D" + "ebian" = "Debian".
                                 osNameFullStr = new StringBuilder().append(fname.substring(0, 1).toUpperCase()).append(fname.substring(1, fname.length() - 8))
                                       .toString();
                                 osNameFullStr = new StringBuilder().append(osNameFullStr).append(' ')
                                       .append(release_or_version.replace("/sid", "").replace(" GNU/Linux", "")).toString();

                                 // put Linux name in common format
                                 // (prerequisite - existence of lsb_release) -
                                 // ignore errors
                                 try
                                 {
                                    // Failure or a nonzero exit only logs; the name built from the
                                    // file is kept.
                                    ExecResult er = ExecUtils.exec2("lsb_release -d", new File("."), 10);
                                    if ((er.resultCode == 0))
                                    {
                                       String output = er.getOutput();
                                       // For output "Description:\tUbuntu 22.04.3 LTS" the group
                                       // is "Ubuntu 22.04": the patch number and anything after it
                                       // are dropped.
                                       Pattern verP = Pattern.compile(".*:\\s+(.*\\s+\\d+\\.\\d+)\\.*\\d*.*");

                                       Matcher m = verP.matcher(output);
                                       if (m.matches())
                                       {
                                          osNameFullStr = m.group(1);

                                          osNameFullStr = osNameFullStr.replace(" Linux", "").replace(" Server", "").replace(" release", "").replace(" version", "")
                                                .replace(" GNU/Linux", "").replace("/sid", "");
                                       }
                                    } else
                                       RTLogger.print(1, "lsb_release -d error: " + er.toStringOnError());
                                 } catch (Throwable e)
                                 {
                                    RTLogger.print(1, "lsb_release -d error: ", e);
                                 }
                              } else
                              { // example case - content of /etc/redhat-release
                                 // Red Hat Enterprise Linux Server release 6.3
                                 // (Santiago)

                                 // cut off unnecessary parts
                                 if (release_or_version.indexOf('\n') != -1)
                                 {
                                    // Keeps only the first line of the file.
                                    release_or_version = release_or_version.substring(0, release_or_version.indexOf('\n')).trim();
                                 }

                                 if (release_or_version.indexOf('(') != -1)
                                 {
                                    // Drops a parenthesized code name, e.g. "(Santiago)".
                                    release_or_version = release_or_version.substring(0, release_or_version.indexOf('(')).trim();
                                 }

                                 // Capitalizes the first character; an empty file makes substring
                                 // throw, which the outer catch swallows, leaving the name empty.
                                 release_or_version = new StringBuilder().append(release_or_version.substring(0, 1).toUpperCase())
                                       .append(release_or_version.substring(1)).toString();

                                 // "Red Hat Enterprise Linux Server release 6.3" becomes "Red Hat
                                 // Enterprise 6.3".
                                 osNameFullStr = release_or_version.replace(" Linux", "").replace(" Server", "").replace(" release", "").replace(" version", "")
                                       .replace("/sid", "");

                                 // remove extra version number
                                 Pattern verP = Pattern.compile("(.*\\s+\\d+\\.\\d+)\\.\\d+\\s*");
                                 // Trims a third version part: "CentOS Linux release 7.9.2009
                                 // (Core)" ends as "CentOS 7.9".
                                 Matcher m = verP.matcher(osNameFullStr);
                                 if (m.matches())
                                    osNameFullStr = m.group(1);
                              }
                              // Only the first existing file in list order is used, whether or not
                              // it yielded a name.
                              break;
                           }
                        }
                     }
                  } catch (Throwable e)
                  {

                  }
               } else if (osName.indexOf("hp-ux") != -1)
               {
                  UNIX_WHO = UNIX_HPUX;
                  // Non-Linux Unix flavors use the version string from OperatingSystemMXBean as
                  // is.
                  osNameFullStr = osVersionFromBean;
               } else if (osName.indexOf("400") != -1)
               {
                  UNIX_WHO = UNIX_OS400;
                  osNameFullStr = osVersionFromBean;
               } else if (osName.indexOf("freebsd") != -1)
               {
                  UNIX_WHO = UNIX_FREBSD;
                  osNameFullStr = osVersionFromBean;

                  // Overwrites the value just set: "13.2-RELEASE" becomes "13.2".
                  osNameFullStr = osVersionFromBean.replace("-RELEASE", "");
               } else if (osName.indexOf("sun os") != -1 || osName.indexOf("sunos") != -1 || osName.indexOf("solaris") != -1)
               {
                  UNIX_WHO = UNIX_SUN;
                  osNameFullStr = osVersionFromBean;
               } else if (osName.indexOf("mac") != -1)
               {
                  UNIX_WHO = UNIX_MAC;
                  osNameFullStr = osVersionFromBean;
               }
            } else
            {
               OS = OTHER;
            }
         }
      } catch (Throwable ex)
      {
         // Fields already assigned before the failure keep their values.
         OS = INIT_PROBLEM;
         RTLogger.print(1, "Error defining OS name: ", ex);
      }
   }

   // runs a command and returns the first line of its output
   private static String execSimpleCmd(String command) throws IOException
   {
      // Reads output once after a short pause, so only what the process wrote in that time, up to
      // 1024 bytes, is seen.
      Process p = Runtime.getRuntime().exec(command);
      byte[] arr = new byte[1024];

      try
      {
         // Gives the process time to write before the single read; an interrupt is ignored.
         Thread.sleep(200);
      } catch (Throwable e)
      {
      }

      int chars = p.getInputStream().read(arr);
      // Returns an empty string when nothing was read, including at end of stream (-1).
      String release = chars > 0 ? new String(arr, 0, chars) : "";
      p.getInputStream().close();
      // Trimming first means a leading blank line does not become the result.
      release = release.trim();
      if (release.indexOf('\n') != -1)
         release = release.substring(0, release.indexOf('\n')).trim();
      return release;
   }

}
