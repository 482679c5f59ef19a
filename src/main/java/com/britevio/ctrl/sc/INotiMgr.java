package com.britevio.ctrl.sc;

import com.britevio.shared.SEventFwd;
import com.britevio.shared.notify.NotificationMsg;
import com.britevio.shared.notify.Notifier;
import com.britevio.shared.notify.NotifierQueueFull;
import com.britevio.shared.notify.NotifierStopped;
import com.britevio.shared.notify.NovelConfig;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * Declare a minimum functionality of an notify manager,
 * which is able to notify a user with specific notifier,
 * to manage notifier configurations and to test them.
 */
public interface INotiMgr {
	/**
	 * Get an {@link Notifier} by alias name.
	 * @param alias the name of the notifiers
	 * @param isName provide it as Name (otherwise the UUID)
	 * @return the instance of the notifier
	 */
	public Notifier getNotifier(String alias, boolean isName);

	/**
	 * Select one notifier configuration by given alias.
	 * @param alias notifier configuration to load
	 * @return the configuration
	 */
	public NovelConfig getConfig(String alias);

	/**
	 * Select properties for notifier configuration
	 * @param alias notifier name of configuration
	 * @return the properties for this notifier
	 */
	public Properties getConfigProperties(String alias);

	/**
	 * Get all configurations.
	 * @return list of configurations.
	 */
	public List<NovelConfig> getConfigs();

	/**
	 * Delete an configuration.
	 * @param alias the name of the configuration to delete.
	 * @param authuser the user who deletes this configuration
	 * @return true, if the configuration has been deleted.
	 */
	public boolean deleteConfig(String alias, String authuser);

	/**
	 * Save an configuration.
	 * @param cf the selected configuration
	 * @return true, if the configuration has been saved
	 * @throws IOException if some file operation was wrong
	 */
	public boolean saveConfig(NovelConfig cf) throws IOException;

	/**
	 * Try to send a message via notifier process.
	 * @param cf configuration
	 * @param authUser The test user for notification
	 * @return null or some useful info.
	 */
	public String testConfig(NovelConfig cf, String authUser);

	/**
	 * Send an message with specific notification configuration.
	 * @param confName NovelConfig configuration name or null
	 * @param ev The event message to deliver.
	 * @param authUser Auth-user
	 * @return null or the message with status
	 * @throws NotifierStopped if the notifier cannot be obtained or is stopped.
	 * @throws NotifierQueueFull if the notifier queue is full.
	 */
	public NotificationMsg sendAsNotification(String confName, SEventFwd ev, String authUser) throws NotifierStopped, NotifierQueueFull;
}
