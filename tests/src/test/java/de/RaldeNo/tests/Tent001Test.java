/*
 * Tests the Tent plugin jar built under ../001_Tent. The tent command and a "[Tent]" sign each
 * build a tent of 30 wool with fences, a workbench, a furnace and a filled chest; five gold is
 * charged unless the player holds tent.nocosts, and each refusal sends a fixed message. JUnit
 * makes a new instance for each test method, so every test gets a fresh world and a newly enabled
 * plugin. Players are mocks, so a test can re-stub a player's location or permissions between
 * commands.
 */
package de.RaldeNo.tests;

import static de.RaldeNo.tests.TestServer.*;
import static org.junit.Assert.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;
import org.mockito.Mockito;

public class Tent001Test {

	final TestServer s;

	public Tent001Test() throws Exception {
		s = new TestServer("001_Tent");
	}

	@Test
	public void tentCommandBuildsWhiteTentAndTakesFiveGoldAcrossStacks() {
		// Block coordinates floor 10.5 to 10, so the positions asserted below are relative to 10,
		// 64, 10; without tent.nocosts this player has to pay.
		Player p = s.player("Alex", 10.5, 64, 10.5, "tent.spawn");
		// Seven gold is split so that neither slot holds five; 7 - 5 = 2 left at the end means the
		// charge drew from both stacks.
		p.getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT, 4));
		p.getInventory().setItem(5, new ItemStack(Material.GOLD_INGOT, 3));

		s.commands.dispatch(p, "tent");

		assertEquals(30, s.count(Material.WOOL));
		assertEquals(0, s.block(8, 64, 10).getData());
		assertEquals(Material.WOOL, s.block(10, 66, 13).getType());
		assertEquals(6, s.count(Material.FENCE));
		assertEquals(Material.FENCE, s.block(10, 65, 8).getType());
		assertEquals(Material.WORKBENCH, s.block(9, 64, 12).getType());
		assertEquals(Material.FURNACE, s.block(11, 64, 12).getType());
		assertChestFilled(s.block(10, 64, 9));
		assertEquals(2, amount(p.getInventory(), Material.GOLD_INGOT));
	}

	@Test
	public void colourArgumentSetsWoolDataAndUnknownColourGivesWhite() {
		// The players stand twenty blocks apart so the two tents cannot overlap; the test expects
		// SKY to be treated as unknown and to give data 0.
		s.commands.dispatch(s.player("Alex", 10, 64, 10, "tent.spawn", "tent.nocosts"), "tent RED");
		s.commands.dispatch(s.player("Bo", 30, 64, 10, "tent.spawn", "tent.nocosts"), "tent SKY");

		assertEquals(Material.WOOL, s.block(10, 66, 10).getType());
		assertEquals(14, s.block(10, 66, 10).getData());
		assertEquals(Material.WOOL, s.block(30, 66, 10).getType());
		assertEquals(0, s.block(30, 66, 10).getData());
	}

	@Test
	public void rightClickOnTentSignBuildsTentOfItsColourAtTheSign() {
		Player p = s.player("Alex", 0, 64, 0, "tent.spawn", "tent.nocosts");
		// The player stands at 0, 64, 0 while the sign is at 10, 64, 10, so the tent follows the
		// sign; its second line, BLUE, is expected to give wool data 11.
		s.plugins.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, s.sign(10, 64, 10, "[Tent]", "BLUE", "", ""), BlockFace.UP));

		assertEquals(30, s.count(Material.WOOL));
		assertEquals(11, s.block(10, 66, 10).getData());
		assertEquals(Material.AIR, s.block(10, 64, 10).getType());
	}

	@Test
	public void disablingThePluginTakesDownTheTentsOfOnlinePlayers() {
		s.commands.dispatch(s.player("Alex", 10, 64, 10, "tent.spawn", "tent.nocosts"), "tent");
		assertEquals(30, s.count(Material.WOOL));

		// Alex is in the online list because s.player adds every player it makes, which lets the
		// plugin reach this tent's owner on disable.
		s.plugins.disablePlugin(s.plugin);

		assertEquals(0, s.count(Material.WOOL));
		assertEquals(0, s.count(Material.CHEST));
	}

	@Test
	public void consolePermissionAndArgumentCountAreRefused() {
		ConsoleCommandSender console = Mockito.mock(ConsoleCommandSender.class);
		s.commands.dispatch(console, "tent");
		assertEquals("[Tent] This command is only available for players!", lastMessage(console));

		Player guest = s.player("Guest", 10, 64, 10);
		s.commands.dispatch(guest, "tent");
		assertEquals("[Tent] You aren't allowed to spawn a tent!", lastMessage(guest));

		Player p = s.player("Alex", 10, 64, 10, "tent.spawn", "tent.nocosts");
		// The wool count below shows that none of the three refused senders built anything.
		s.commands.dispatch(p, "tent RED BLUE");
		assertEquals("[Tent] Too few or too much arguments!", lastMessage(p));
		assertEquals(0, s.count(Material.WOOL));
	}

	@Test
	public void blockedSpotOrTooLittleGoldBuildsNothingWhileNoCostsBuildsFree() {
		s.block(11, 65, 10).setType(Material.STONE);
		Player blocked = s.player("Alex", 10, 64, 10, "tent.spawn", "tent.nocosts");
		s.commands.dispatch(blocked, "tent");
		assertEquals("[Tent] There is not enough space to build a tent here!", lastMessage(blocked));

		Player poor = s.player("Bo", 30, 64, 10, "tent.spawn");
		// Four gold is one short of the five charged; the 4 still held after the refusal shows
		// nothing is taken on failure.
		poor.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, 4));
		s.commands.dispatch(poor, "tent");
		assertEquals("[Tent] You don't have enough resources to build a tent!", lastMessage(poor));
		assertEquals(4, amount(poor.getInventory(), Material.GOLD_INGOT));
		assertEquals(0, s.count(Material.WOOL));

		Player free = s.player("Cy", 50, 64, 10, "tent.spawn", "tent.nocosts");
		s.commands.dispatch(free, "tent");
		assertEquals(30, s.count(Material.WOOL));
		assertEquals(Material.WOOL, s.block(50, 66, 10).getType());
	}

	@Test
	public void secondTentWithinCooldownIsRefusedUnlessSkipCooldownReplacesTheFirstAndEachComesDownAfterItsOwnCooldown() {
		Player p = s.player("Alex", 10, 64, 10, "tent.spawn", "tent.nocosts");
		s.commands.dispatch(p, "tent");
		// Re-stubbing the same mock moves the player to x 30 while keeping it the owner of the
		// first tent.
		Mockito.when(p.getLocation()).thenReturn(new Location(s.world, 30, 64, 10));

		s.commands.dispatch(p, "tent");
		assertEquals("[Tent] You have to wait at least 20 minutes before placing a new tent!", lastMessage(p));
		assertEquals(Material.WOOL, s.block(10, 66, 10).getType());
		assertEquals(Material.AIR, s.block(30, 66, 10).getType());

		// With tent.skipcooldown the tent at x 30 is built and the one at x 10 is taken down; 30
		// wool means one tent per player.
		Mockito.when(p.hasPermission("tent.skipcooldown")).thenReturn(true);
		s.commands.dispatch(p, "tent");
		assertEquals(Material.AIR, s.block(10, 66, 10).getType());
		assertEquals(Material.WOOL, s.block(30, 66, 10).getType());
		assertEquals(30, s.count(Material.WOOL));

		// mainThreadHeartbeat takes an absolute tick, and twenty minutes at 20 ticks a second is
		// 24000 ticks. The removal scheduled at tick 0 fires at 24000 and must spare the tent
		// placed at x 50 at tick 12000, which comes down by 36000.
		s.scheduler.mainThreadHeartbeat(12000);
		Mockito.when(p.getLocation()).thenReturn(new Location(s.world, 50, 64, 10));
		s.commands.dispatch(p, "tent");
		s.scheduler.mainThreadHeartbeat(24000);
		assertEquals(Material.WOOL, s.block(50, 66, 10).getType());
		s.scheduler.mainThreadHeartbeat(36000);
		assertEquals(0, s.count(Material.WOOL));
	}
}
