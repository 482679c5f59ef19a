/*
 * Exercises the group tree. A tree of groups, policy leaves, a link and an unsubmitted node is
 * written to XML, read back, then searched and edited by slash-separated paths. An agent inventory
 * card is saved to a folder and reloaded as the same tree. Lookups take a name and a type, so a
 * group (type "") and a policy (type "policy") may share a name. Smaller tests pin down the
 * longest existing prefix search, the refusal of a clashing retype, the removal of empty groups
 * and the parsing of details with blanks around the equals sign.
 */
package com.britevio.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britevio.shared.AgentInventoryCard;
import com.britevio.shared.XMLFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GroupTreeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesParsesAndEditsATreeByPath() throws Exception {
		GroupTreeObject root = new GroupTreeObject(new TreeObject("root", null, null));
		GroupTreeObject groups = new GroupTreeObject(new TreeObject(GroupTreeObject.GROUPS, "", null));
		root.addElement(groups);
		GroupTreeObject linux = new GroupTreeObject("linux", "");
		linux.setLabel("Linux servers");
		linux.getTreeObject().setOID("g-1");
		groups.addElement(linux);
		// This leaf has multi-line object text, no path and an icon; the round trip must keep both
		// the line break and the icon.
		GroupTreeObjectLast cpu = new GroupTreeObjectLast(new TreeObject("cpu", "policy", "line 1\nline 2"), null, "pol.png");
		linux.addElement(cpu);
		// This second leaf named cpu sits directly under the groups node and carries the first
		// leaf's path, so findLinksByName later finds it as the link, while the leaf itself gives
		// isItLink false.
		groups.addElement(new GroupTreeObjectLast(new TreeObject("cpu", "policy", ""), "/root/_Groups/linux/cpu", null));
		GroupTreeObjectUnsubmitted draft = new GroupTreeObjectUnsubmitted(new TreeObject("draft", "policy", null), null, null);
		linux.addElement(draft);
		draft.addElement(new GroupTreeObjectLast(new TreeObject("mem", "policy", null), null, null));

		String xml = XMLFactory.writeXml(new XMLTree().getXML(root));
		GroupTreeObject back = new XMLTree().parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);

		assertTrue(xml, back.isEqualRecursive(root));
		// The root was built with a null type and must come back as null, not as an empty string.
		assertNull(back.getTreeObject().getType());
		GroupTreeObject linuxBack = back.searchPath("/root/_Groups/linux", "");
		assertEquals("Linux servers", linuxBack.getLabel());
		assertSame(linuxBack, back.findByOID("g-1"));
		GroupTreeObjectLast cpuBack = (GroupTreeObjectLast) back.searchPath("/root/_Groups/linux/cpu", "policy");
		assertEquals("line 1\nline 2", cpuBack.getTreeObject().getObject());
		assertEquals("pol.png", cpuBack.getIcon());
		assertFalse(cpuBack.isItLink());
		assertTrue(back.searchPath("/root/_Groups/linux/draft", "policy") instanceof GroupTreeObjectUnsubmitted);
		// the flattener looks into the unsubmitted node, which is no leaf of its own
		assertEquals(3, back.getAllGTOLs().size());
		// Only the leaf placed directly under the groups node carries this path, so exactly one
		// link is expected.
		assertEquals(1, back.findLinksByName("/root/_Groups/linux/cpu").size());

		// rename the policy: the leaf, its link and the link's path follow
		back.renameElements("cpu", "cpu2", "policy");
		// The old path finds nothing, and the new path yields the very same leaf object, so the
		// rename changes the leaf in place rather than replacing it.
		assertNull(back.searchPath("/root/_Groups/linux/cpu", "policy"));
		assertSame(cpuBack, back.searchPath("/root/_Groups/linux/cpu2", "policy"));
		// Asking the renamed leaf for a child named cpu2 gives null, so the rename added nothing
		// below it.
		assertNull(cpuBack.getChild("cpu2", "policy"));
		GroupTreeObjectLast link = back.findLinksByName("/root/_Groups/linux/cpu2").get(0);
		assertEquals("cpu2", link.getName());

		// rename a group: the paths below it change, a name in use is refused
		linuxBack.setName("servers");
		// The leaf is now found under the new group name, so the paths below a group follow the
		// group's name.
		assertSame(cpuBack, back.searchPath("/root/_Groups/servers/cpu2", "policy"));
		assertSame(linuxBack, back.getChild(GroupTreeObject.GROUPS, "").getChild("servers", ""));
		linuxBack.getParent().addElement(new GroupTreeObject("windows", ""));
		try {
			linuxBack.setName("windows");
			fail("a sibling has that name");
		} catch (RuntimeException e) {
			assertEquals("servers", linuxBack.getName());
		}

		// remove by path
		GroupTreeObject toRemove = back.searchPath("/root/_Groups/cpu2", "policy");
		// Removing the renamed link through its parent makes its path lookup fail and leaves no
		// link pointing at the leaf's path.
		toRemove.getParent().removeElement(toRemove);
		assertNull(back.searchPath("/root/_Groups/cpu2", "policy"));
		assertTrue(back.findLinksByName("/root/_Groups/linux/cpu2").isEmpty());
	}

	@Test
	public void agentInventoryIsStoredAndLoadedAsTree() throws Exception {
		File dir = tmp.newFolder("inventory");
		AgentInventoryCard card = new AgentInventoryCard("agent-7");
		// Each attribute is set under the path that getPath gives for its constant; the disk value
		// spans two lines, which must survive the save and the load.
		card.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.HOSTNAME), "db1");
		card.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.DISKS), "/dev/sda\n/dev/sdb");
		card.saveSDIS(dir);

		// A fresh card with the same ID reads the folder back; the last assertion compares the
		// whole trees, not only the two attributes.
		AgentInventoryCard loaded = new AgentInventoryCard("agent-7");
		loaded.loadSDIS(dir);
		assertEquals("agent-7", loaded.getID());
		assertEquals("db1", loaded.getAttribute(AgentInventoryCard.getPath(AgentInventoryCard.HOSTNAME)));
		assertEquals("/dev/sda\n/dev/sdb", loaded.getAttribute(AgentInventoryCard.getPath(AgentInventoryCard.DISKS)));
		assertTrue(loaded.getTree().isEqualRecursive(card.getTree()));
	}

	@Test
	public void longestExistingPathStopsAtTheFirstMissingGroup() {
		GroupTreeObject root = new GroupTreeObject("root", "");
		// createPath returns the node at the end of the path and creates the missing groups; the
		// first segment stands for the given start node, as the later calls starting at the groups
		// node show.
		GroupTreeObject a = GroupTreeObject.createPath("/root/a", root);
		GroupTreeObject.createPath("/root/a/b", root);
		// "x" does not exist, so "/root/a" is the longest existing prefix, not "/root/a/b"
		assertSame(a, root.searchLongestExistingPath("/root/a/x/b"));
	}

	@Test
	public void retypingOntoASiblingsExactTypeIsRefused() {
		GroupTreeObject root = new GroupTreeObject("root", "");
		GroupTreeObject plain = new GroupTreeObject("g", "");
		GroupTreeObject other = new GroupTreeObject("g", "policy");
		root.addElement(plain);
		root.addElement(other);
		try {
			// Both children are named g; giving the policy the type "" would make it equal to
			// plain in both name and type.
			other.setType("");
			fail("a sibling already has that name and type");
		} catch (RuntimeException e) {
			// The refused change keeps the old type, and the lookup by name and "" still yields
			// plain.
			assertEquals("policy", other.getType());
		}
		assertSame(plain, root.getChild("g", ""));
	}

	@Test
	public void cleaningRemovesTheEmptyGroupWithItsSingleChildAncestors() {
		GroupTreeObject root = new GroupTreeObject("root", "");
		GroupTreeObject groups = new GroupTreeObject(GroupTreeObject.GROUPS, "");
		root.addElement(groups);
		// Because these paths start at the groups node, a, b below a, and c are created under it.
		GroupTreeObject.createPath("/root/a/b", groups);
		GroupTreeObject c = GroupTreeObject.createPath("/root/c", groups);
		c.addElement(new GroupTreeObjectLast(new TreeObject("cpu", "policy", null), null, null));

		// Cleaning starts at groups and also names groups as the group to stop at.
		GroupTreeObject.cleanEmptyGroups(groups, groups);

		// b is empty and a holds only b: both go, c with its entry and the stop group stay
		assertNull(groups.getChild("a", ""));
		assertSame(c, groups.getChild("c", ""));
		assertSame(groups, root.getChild(GroupTreeObject.GROUPS, ""));
	}

	@Test
	public void inventoryDetailsMayHaveBlanksAroundTheEqualsSign() {
		AgentInventoryCard card = new AgentInventoryCard("agent-7");
		// Blanks on both sides of = are dropped, so the value is db1; the second line, whose key
		// holds a dot, must not disturb the first.
		card.parseGET_DETAILS("HOSTNAME = db1\nHW.CPUN = 4");
		assertEquals("db1", card.getAttribute(AgentInventoryCard.getPath(AgentInventoryCard.HOSTNAME)));
	}
}
