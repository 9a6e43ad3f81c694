/*
 * Runs one Tent plugin jar on a mocked Bukkit server for tests. A single static Server mock is
 * installed once per JVM, and each TestServer re-stubs it with its own plugin manager, scheduler
 * and online list before loading and enabling the jar. Blocks are made on demand by block() and
 * kept by coordinates, so count() sees only blocks someone asked for. Players are mocks with real
 * inventories, and the messages sent to them are read back through Mockito verification.
 */
package de.RaldeNo.tests;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.minecraft.server.v1_8_R3.DispenserRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_8_R3.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.mockito.ArgumentCaptor;

/** A server with one part of Tent loaded from its built jar by the host's own plugin manager, and a world of blocks that keep what is set on them. */
public class TestServer {

	/**
	 * The mock is static because Bukkit.setServer accepts a server only once; deep stubs make
	 * chained calls on unstubbed getters return mocks instead of null.
	 */
	static final Server server = mock(OnlinePlayersServer.class, RETURNS_DEEP_STUBS);

	static {
		DispenserRegistry.c();
		when(server.getLogger()).thenReturn(Logger.getLogger("Server"));
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		when(server.isPrimaryThread()).thenReturn(true);
		Bukkit.setServer(server);
	}

	final SimpleCommandMap commands = new SimpleCommandMap(server);
	final SimplePluginManager plugins = new SimplePluginManager(server, commands);
	final CraftScheduler scheduler = new CraftScheduler();
	final World world = mock(World.class);
	final List<Player> online = new ArrayList<Player>();
	private final Map<List<Integer>, TestBlock> blocks = new HashMap<List<Integer>, TestBlock>();
	final Plugin plugin;

	TestServer(String part) throws Exception {
		// Handler lists are static, so without this the listeners of a plugin enabled by an
		// earlier test would also get this test's events.
		HandlerList.unregisterAll();
		when(server.getPluginManager()).thenReturn(plugins);
		when(server.getScheduler()).thenReturn(scheduler);
		// doReturn avoids the compile-time clash between List<Player> and the wildcard return type
		// that thenReturn would need.
		doReturn(online).when(server).getOnlinePlayers();
		// The location is floored to block coordinates, so any point inside a block finds the same
		// TestBlock.
		when(world.getBlockAt(any(Location.class))).thenAnswer(i -> {
			Location l = i.getArgument(0);
			return block(l.getBlockX(), l.getBlockY(), l.getBlockZ());
		});
		plugins.registerInterface(JavaPluginLoader.class);
		// The path is relative to the working directory, so the jar must already be built in that
		// sibling directory.
		plugin = plugins.loadPlugin(new File("../" + part + "/target/Tent.jar"));
		plugins.enablePlugin(plugin);
	}

	Block block(int x, int y, int z) {
		List<Integer> key = Arrays.asList(x, y, z);
		if(!blocks.containsKey(key)) {
			// This partial mock runs the real constructor, keeps state through the implemented
			// methods and gives Mockito defaults for the rest of Block.
			blocks.put(key, mock(TestBlock.class, withSettings().useConstructor(world, x, y, z).defaultAnswer(CALLS_REAL_METHODS)));
		}
		return blocks.get(key);
	}

	int count(Material type) {
		int n = 0;
		for(Block b : blocks.values()) {
			if(b.getType() == type) {
				n++;
			}
		}
		return n;
	}

	/** The tent of 002 and 003 for a player at x, y, z: five blocks wide from x + 1 eastwards, six deep from z. */
	void assertTentEastOf(int x, int y, int z) {
		assertEquals(30, count(Material.WOOL));
		assertEquals(6, count(Material.FENCE));
		assertEquals(Material.WOOL, block(x + 3, y + 2, z + 5).getType());
		assertEquals(Material.WORKBENCH, block(x + 4, y, z + 1).getType());
		assertEquals(Material.FURNACE, block(x + 2, y, z + 1).getType());
		assertChestFilled(block(x + 3, y, z + 4));
	}

	static void assertChestFilled(Block block) {
		// getState gives a chest mock only for a CHEST block; any other block yields null or a
		// sign, and this line throws.
		Inventory chest = ((Chest)block.getState()).getInventory();
		assertTrue(chest.contains(Material.BED) && chest.contains(Material.WOOD_DOOR) && chest.contains(Material.TORCH));
	}

	Block sign(int x, int y, int z, String... lines) {
		TestBlock b = (TestBlock)block(x, y, z);
		// setType clears state, so the sign mock is assigned after it.
		b.setType(Material.SIGN_POST);
		Sign sign = mock(Sign.class);
		when(sign.getLines()).thenReturn(lines);
		b.state = sign;
		return b;
	}

	/**
	 * Unstubbed calls return Mockito defaults, so hasPermission is false for any permission not
	 * listed and isOp is false.
	 */
	Player player(String name, double x, double y, double z, String... permissions) {
		Player p = mock(Player.class);
		when(p.getName()).thenReturn(name);
		when(p.getWorld()).thenReturn(world);
		when(p.getLocation()).thenReturn(new Location(world, x, y, z));
		for(String permission : permissions) {
			when(p.hasPermission(permission)).thenReturn(true);
		}
		Inventory inventory = new CraftInventoryCustom(null, 36);
		// Calls go to a real 36-slot inventory, so adding, setting and removing items act on
		// actual stacks.
		when(p.getInventory()).thenReturn(mock(PlayerInventory.class, delegatesTo(inventory)));
		online.add(p);
		return p;
	}

	static int amount(Inventory inventory, Material type) {
		int n = 0;
		for(ItemStack stack : inventory.all(type).values()) {
			n += stack.getAmount();
		}
		return n;
	}

	static List<String> messages(CommandSender sender) {
		ArgumentCaptor<String> sent = ArgumentCaptor.forClass(String.class);
		// atLeast(0) lets verification pass when no calls were made; the captor collects every
		// sendMessage(String) in call order.
		verify(sender, atLeast(0)).sendMessage(sent.capture());
		return sent.getAllValues();
	}

	static String lastMessage(CommandSender sender) {
		List<String> sent = messages(sender);
		// Returns null when nothing was sent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/** The host's Server declares getOnlinePlayers() twice, returning Player[] and Collection; a plain mock of it lacks the Collection one. */
	public abstract static class OnlinePlayersServer implements Server {
		/**
		 * Each constructor re-stubs this with doReturn(online); this body only gives the abstract
		 * mock a Collection variant to stub.
		 */
		public Collection<? extends Player> getOnlinePlayers() {
			return null;
		}
	}

	public abstract static class TestBlock implements Block {
		final World world;
		final int x, y, z;
		Material type = Material.AIR;
		byte data;
		BlockState state;
		final Map<String, List<MetadataValue>> metadata = new HashMap<String, List<MetadataValue>>();

		public TestBlock(World world, int x, int y, int z) {
			this.world = world;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Material getType() {
			return type;
		}

		public void setType(Material type) {
			// Resets data and state but not metadata, so a block set to chest again gets a new
			// empty chest.
			this.type = type;
			this.data = 0;
			this.state = null;
		}

		public byte getData() {
			return data;
		}

		public void setData(byte data) {
			this.data = data;
		}

		public Location getLocation() {
			return new Location(world, x, y, z);
		}

		public BlockState getState() {
			// The chest is made once and cached, so the plugin and assertChestFilled see the same
			// 27-slot inventory.
			if(type == Material.CHEST && state == null) {
				Chest chest = mock(Chest.class);
				Inventory inventory = new CraftInventoryCustom(null, 27);
				when(chest.getInventory()).thenReturn(inventory);
				state = chest;
			}
			return state;
		}

		public void setMetadata(String key, MetadataValue value) {
			// Each key holds one value, which replaces any earlier one whatever plugin set it.
			metadata.put(key, Arrays.asList(value));
		}

		public boolean hasMetadata(String key) {
			return metadata.containsKey(key);
		}

		public void removeMetadata(String key, Plugin plugin) {
			// Removes the key whatever plugin is passed.
			metadata.remove(key);
		}
	}
}
