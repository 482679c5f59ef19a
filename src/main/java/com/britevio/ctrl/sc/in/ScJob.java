/*
 * Base for server jobs sent under the JOB command. Constructors set the job name, optional
 * parameters and timeout; callers may attach string options. runCommand sends an optional options
 * block, then the command, job name and counted parameters, and reads one reply. The result is "T"
 * on success or the server's reply otherwise. Options stay set across runs until removed or
 * cleared.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ScJob extends ServerClient {
    /**
     * Insertion-ordered, so options go out in the order they were added; re-adding a key replaces
     * its value in place.
     */
    Map<String, String> m_options = new LinkedHashMap<>();

    public ScJob(final IServerAuth auth, final String jobname, final String[] parameters, final int timeout) {

        super(auth);
        setCommand("JOB", jobname, parameters);
        setTimeout(timeout);
    }

    public ScJob(final IServerAuth auth, final String jobname, final int timeout) {
        super(auth);
        setCommand("JOB", jobname);
        setTimeout(timeout);
    }

    /**
     * Sets neither command nor timeout, leaving both to the subclass.
     */
    protected ScJob(final IServerAuth auth) {
        super(auth);
    }

    @Override
    public String getResultObject() {

        return (String) m_result;
    }

    public void addOption(final String key, final String value) {
        // Nulls are rejected up front so the writeUTF calls in runCommand never receive them.
        if (key == null || value == null)
            throw new RuntimeException("Null key or value is not allowed.");
        m_options.put(key, value);
    }

    public Map<String, String> getOptions() {
        return m_options;
    }

    public void clearOptions() {
        m_options.clear();
    }

    public String removeOption(final String key) {
        return m_options.remove(key);
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {

        // The OPTS block is sent only when at least one option exists. Each entry is framed by a
        // true boolean, and a false ends the block before the JOB command.
        if (m_options.size() > 0) {
            os.writeUTF("OPTS");
            for (final Map.Entry<String, String> en : m_options.entrySet()) {
                os.writeBoolean(true);
                os.writeUTF(en.getKey());
                os.writeUTF(en.getValue());
            }
            os.writeBoolean(false);
        }

        os.writeUTF(m_command);
        os.writeUTF(m_action);
        os.writeInt(m_parameters.length);
        for (int i = 0; i < m_parameters.length; ++i)
            os.writeUTF(m_parameters[i]);
        // A non-"T" reply is kept as the result, with isOKFinished false and no m_lastException
        // set.
        final String OK = is.readUTF();
        if ("T".equals(OK)) {
            m_result = "T";
            isOKFinished = true;
        } else
            m_result = OK;
    }

}
