package com.britevio.sa;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to keep results of script execution.
 * 
 */
public class ExecResult {

    public List<String> m_errorMessages=new LinkedList<String>();
    public List<String> m_outMessages=new LinkedList<String>();
    public int resultCode = -1;

    /**
     * Return all std ouputs as single line.
     * returns concatenated output lines 
     * @return
     */
    public String getOutputSingleLine() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_outMessages.size(); i++) {
            String str = m_outMessages.get(i) + "";
            sb.append(str.trim()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Return all std ouputs as is.
     * if no std output return all err output
     * @return
     */
    public String getOutput() {
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = m_outMessages.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append('\n');
            }
        }
        if (sb.length() == 0) {
            if (m_errorMessages.size() > 0) {
                it = m_errorMessages.iterator();
                while (it.hasNext()) {
                    sb.append(it.next());
                    if (it.hasNext()) {
                        sb.append('\n');
                    }
                }
            }
        }
        return sb.toString().trim();
    }

    /**
     * return error as string
     * @return
     */
    public String toStringOnError() {
        return "RC: "+resultCode+"\n"+m_errorMessages;
    }

    @Override
    public String toString() {
        return "RC: "+resultCode+"\n"+m_outMessages;
    }
}
