/*
 * Runs the GenerateUUID tool as a separate Java process on a folder of stored policies and checks
 * the files afterwards. Each test writes policies with PolicyFactory and feeds answer lines on
 * standard input. It then reads the policies back and compares versions, plugin names and
 * condition IDs with those from before the run. Exit code and captured output show success, a
 * refused version or a cancel. A refused or cancelled run must leave the policy file byte for byte
 * as it was.
 */
package com.talvazo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.britevio.shared.Condition;
import com.britevio.shared.MsgCondition;
import com.britevio.shared.MsgPolicy;
import com.britevio.shared.Policy;
import com.britevio.shared.PolicyFactory;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateUUIDTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Output of the most recent run, with standard error merged in, used by the assertions on its
	 * text.
	 */
	private String m_output = null;

	/** runs the tool in its own JVM, since it calls System.exit */
	private int run(String input, String... args) throws Exception {
		// The command is the java binary of the running JVM, the test's own class path so the tool
		// and its dependencies are found, the tool's main class, and then the given arguments.
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = GenerateUUID.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The input is written and the stream closed before any reading, so the tool meets end of
		// input after the given answers instead of waiting for more.
		try (OutputStream os = p.getOutputStream()) {
			os.write(input.getBytes(StandardCharsets.US_ASCII));
		}
		// Reading all output before waiting keeps the child from blocking on a full pipe.
		m_output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor with a timeout gives false if the process still runs after 60 seconds, which
		// fails the test instead of hanging it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	/** a folder with the monitor policy cpu (two conditions) and the message policy syslog */
	private File createPolicies() {
		File dir = tmp.getRoot();
		PolicyFactory pf = new PolicyFactory();
		Policy mon = Policy.createNewPolicy();
		mon.setName("cpu");
		// The added condition gets threshold 50, which the run must keep while it replaces the
		// condition's IDs.
		mon.getConditions().addNewCondition().setThreshold(50);
		pf.storePolicy(dir.getPath(), mon);
		MsgPolicy msg = MsgPolicy.createNewPolicy();
		msg.setName("syslog");
		pf.storePolicy(dir.getPath(), msg);
		return dir;
	}

	@Test
	public void givesEveryPolicyNewIdsVersionAndPluginName() throws Exception {
		File dir = createPolicies();
		PolicyFactory pf = new PolicyFactory();
		File monFile = new File(dir, "cpu.mon.xml");
		File msgFile = new File(dir, "syslog.msg.xml");
		Policy mon = pf.initPolicy(monFile);
		MsgPolicy msg = pf.initMsgPolicy(msgFile);

		// The input lines are the answers fed to the tool; -setver and -setmpi give the version
		// and the plugin name that every policy must carry afterwards.
		assertEquals(m_output, 0, run("n\nY\n", "-d", dir.getPath(), "-setver", "2.5", "-setmpi", "LINUX"));
		assertTrue(m_output, m_output.contains("processing policy file: cpu.mon.xml"));
		// The folder still holds just the two policy files, so the tool rewrote them in place
		// without adding files.
		assertEquals(2, dir.list().length);

		Policy mon2 = pf.initPolicy(monFile);
		assertEquals("2.5", mon2.getVersion());
		assertEquals("LINUX", mon2.getSpiName());
		// The uuid field must change, and so must each condition's ID and help text ID, compared
		// in list order.
		assertNotEquals(mon.getConditions().uuid, mon2.getConditions().uuid);
		List<Condition> cl = mon.getConditions().getConditionList();
		List<Condition> cl2 = mon2.getConditions().getConditionList();
		assertEquals(2, cl2.size());
		for (int i = 0; i < cl.size(); i++) {
			assertNotEquals(cl.get(i).getConditionId(), cl2.get(i).getConditionId());
			assertNotEquals(cl.get(i).getHelptextId(), cl2.get(i).getHelptextId());
			assertEquals(cl.get(i).getThreshold(), cl2.get(i).getThreshold(), 0);
		}

		MsgPolicy msg2 = pf.initMsgPolicy(msgFile);
		assertEquals("2.5", msg2.getVersion());
		assertEquals("LINUX", msg2.getSpiName());
		assertNotEquals(msg.getConditions().uuid, msg2.getConditions().uuid);
		MsgCondition c = msg.getConditions().getCondition(0);
		MsgCondition c2 = msg2.getConditions().getCondition(0);
		assertNotEquals(c.getConditionId(), c2.getConditionId());
		assertNotEquals(c.getHelptextId(), c2.getHelptextId());
	}

	@Test
	public void refusesAVersionThatIsNotMajorDotMinor() throws Exception {
		File dir = createPolicies();
		File monFile = new File(dir, "cpu.mon.xml");
		byte[] before = Files.readAllBytes(monFile.toPath());

		// 1.x is not two numbers around a dot, so the tool must exit with 1 and leave the file as
		// it was.
		assertEquals(m_output, 1, run("", "-d", dir.getPath(), "-setver", "1.x"));
		assertTrue(m_output, m_output.contains("policy version has invalid format: 1.x"));
		assertArrayEquals(before, Files.readAllBytes(monFile.toPath()));
	}

	@Test
	public void takesAFolderWithASpaceInItsName() throws Exception {
		// ProcessBuilder hands each argument to the process without a shell, so the folder name
		// with its space arrives as one argument.
		File dir = tmp.newFolder("policy folder");
		PolicyFactory pf = new PolicyFactory();
		Policy mon = Policy.createNewPolicy();
		mon.setName("cpu");
		pf.storePolicy(dir.getPath(), mon);

		// Here there is a single answer line, Y, and no -setmpi.
		assertEquals(m_output, 0, run("Y\n", "-d", dir.getPath(), "-setver", "2.5"));
		assertEquals("2.5", pf.initPolicy(new File(dir, "cpu.mon.xml")).getVersion());
	}

	@Test
	public void endOfInputCancelsWithoutWriting() throws Exception {
		File dir = createPolicies();
		File monFile = new File(dir, "cpu.mon.xml");
		byte[] before = Files.readAllBytes(monFile.toPath());
		// The process is started here directly rather than through run, with its output discarded
		// since nothing reads it; closing standard input right away gives the tool end of input
		// before any answer.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), GenerateUUID.class.getName(), "-d", dir.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		p.getOutputStream().close();
		try {
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		} finally {
			// Forcibly ending the process in finally stops it if it did not end in time, so no
			// child outlives the test.
			p.destroyForcibly();
		}
		// End of input must lead to exit code 1 with the policy file unchanged.
		assertEquals(1, p.exitValue());
		assertArrayEquals(before, Files.readAllBytes(monFile.toPath()));
	}
}
