package com.britevio.shared;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

/**
 * 
 * Service interface to CM measurements repository.<br>
 * Insertion is done in batches or one by one.<br>
 * 
 */
public interface IAgentCMRepository {

    Map<String, AgentCardCM> getAgentCardCMLocalOnly();

    Map<String, AgentCardCM> getAgentCardCM();

    Map<String, String> getAgentCardCMLabels();

    /**
     * The save overloads below declare different checked exceptions: Exception for a single item
     * and SQLException for a batch.
     */
    AgentCardCM getAgentCardCM(String id);

    /**
     * Saves a single measurement
     * 
     * @param agentCardCM
     */
    void saveAgentCardCM(AgentCardCM agentCardCM) throws Exception;

    /**
     * Saves a batch of measurements
     * 
     * @param agentCardCMs
     */
    void saveAgentCardCM(Collection<AgentCardCM> agentCardCMs)
        throws SQLException;

    /**
     * Reloads the measurements
     */
    void reloadAgentCardCM();

}
