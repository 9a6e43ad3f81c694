/*
 * Lets players build a tent through the tent command or by right-clicking a sign whose top line is
 * [Tent]. Both paths run the same sequence: permission and cooldown check, removal of the player's
 * previous tent, space check, gold payment, registration of a cooldown entry whose callbacks
 * schedule and perform the tent's removal, and finally building it. The shared Cooldown, keyed by
 * player name, is the only record of placed tents.
 */
package de.RaldeNo.Tent;

import java.io.IOException;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class PluginMain extends JavaPlugin implements Listener {
	
	private Cooldown cooldown;
	
	/**
	 * Filled once when the class initializes; a read failure is only printed, and later lookups of
	 * absent keys return null, which the parse calls reject with NumberFormatException.
	 */
	public static Properties config = new Properties();
	
	static {
		try {
			config.load(PluginMain.class.getResourceAsStream("/de/RaldeNo/Tent/Config/InternalConfig.properties"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void onEnable() {
		System.out.println("[Tent] Enabled!");
		
		this.cooldown = new Cooldown();
		
		Bukkit.getPluginManager().registerEvents(this, this);
	}
	
	public void onDisable() {
		System.out.println("[Tent] Disabled!");
		
		// Removing an entry fires its onRemove, which cancels the expiry task and tears the tent
		// down, so tents of players online at shutdown are cleared.
		for(Player p : Bukkit.getOnlinePlayers()) {
			this.cooldown.remove(p.getName());
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		// Becomes true for the tent command whatever the outcome, so Bukkit prints no usage text;
		// other command names return false.
		boolean success = false;
		if(cmd.getName().equalsIgnoreCase("tent")) {
			success = true;
			if(sender instanceof Player) {
				final Player player = (Player)sender;
				if(player.hasPermission("tent.spawn")) {
					if(args.length == 0) {
						// Refused only when the cooldown is still running and the player lacks
						// tent.skipcooldown.
						if(!cooldown.check(player.getName(), System.currentTimeMillis()) && !player.hasPermission("tent.skipcooldown")) {
							player.sendMessage("[Tent] You have to wait at least 20 minutes before placing a new tent!");
						} else {
							// Fires onRemove of any previous entry, cancelling its timer and
							// clearing that tent's blocks so a tent rebuilt on the same spot
							// passes the space check. It runs before the space and cost checks, so
							// the old tent goes even if the new one is refused.
							cooldown.remove(player.getName());
		
							// intValue truncates toward zero, e.g. x 3.7 becomes 3 and x -3.7
							// becomes -3.
							final Tent t = new Tent(new Location(player.getWorld(), new Double(player.getLocation().getX()).intValue(), new Double(player.getLocation().getY()).intValue(), new Double(player.getLocation().getZ()).intValue()));
							
							if(t.canBePlaced()) {
								// Passes with enough gold or with tent.nocosts; the inner test
								// then charges anyone holding the ingots, so a tent.nocosts player
								// carrying enough gold still pays.
								if(player.getInventory().contains(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots"))) || player.hasPermission("tent.nocosts")) {
									if(player.getInventory().contains(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots")))) {
										player.getInventory().removeItem(new ItemStack(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots"))));
										player.updateInventory();
									}
									// set calls onSet at once, so task is assigned before any
									// remove can reach onRemove and cancel it.
									this.cooldown.set(player.getName(), System.currentTimeMillis(), new Cooldown.CooldownEvent() {
										private BukkitTask task;

										public void onSet() {
											// Dividing milliseconds by 50 gives server ticks, e.g.
											// 60000 ms becomes 1200 ticks; when the task runs,
											// remove fires onRemove and the tent is demolished.
											task = Bukkit.getScheduler().runTaskLater(PluginMain.this, new Runnable() {

												public void run() {
													cooldown.remove(player.getName());
												}
												
											}, cooldown.minExpirationTime / 50);
										}

										public void onCheck() {
											
										}

										public void onRemove() {
											task.cancel();
											t.destroy();
										}
										
									});
									// The entry exists before the blocks go up; with no argument
									// the tent is white.
									t.spawn(Tent.TentColor.WHITE);
								} else {
									player.sendMessage("[Tent] You don't have enough resources to build a tent!");
								}
							} else {
								player.sendMessage("[Tent] There is not enough space to build a tent here!");
							}
						}
					} else if(args.length == 1) {
						// valueOf needs the exact constant name, e.g. LIGHT_BLUE, so red or
						// lightblue count as unknown.
						Tent.TentColor c = null;
						try {
							c = Tent.TentColor.valueOf(args[0]);
						} catch (IllegalArgumentException ex) {
							// unknown color name, falls back to white below
						}
						if(c == null) {
							c = Tent.TentColor.WHITE;
						}
						// From here the flow matches the no-argument branch, differing only in the
						// color passed to spawn.
						if(!cooldown.check(player.getName(), System.currentTimeMillis()) && !player.hasPermission("tent.skipcooldown")) {
							player.sendMessage("[Tent] You have to wait at least 20 minutes before placing a new tent!");
						} else {
							cooldown.remove(player.getName());
		
							final Tent t = new Tent(new Location(player.getWorld(), new Double(player.getLocation().getX()).intValue(), new Double(player.getLocation().getY()).intValue(), new Double(player.getLocation().getZ()).intValue()));
							
							if(t.canBePlaced()) {
								if(player.getInventory().contains(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots"))) || player.hasPermission("tent.nocosts")) {
									if(player.getInventory().contains(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots")))) {
										player.getInventory().removeItem(new ItemStack(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots"))));
										player.updateInventory();
									}
									this.cooldown.set(player.getName(), System.currentTimeMillis(), new Cooldown.CooldownEvent() {
										private BukkitTask task;

										public void onSet() {
											task = Bukkit.getScheduler().runTaskLater(PluginMain.this, new Runnable() {

												public void run() {
													cooldown.remove(player.getName());
												}
												
											}, cooldown.minExpirationTime / 50);
										}

										public void onCheck() {
											
										}

										public void onRemove() {
											task.cancel();
											t.destroy();
										}
										
									});
									t.spawn(c);
								} else {
									player.sendMessage("[Tent] You don't have enough resources to build a tent!");
								}
							} else {
								player.sendMessage("[Tent] There is not enough space to build a tent here!");
							}
						}
					} else {
						player.sendMessage("[Tent] Too few or too much arguments!");
					}
				} else {
					player.sendMessage("[Tent] You aren't allowed to spawn a tent!");
				}
			} else {
				sender.sendMessage("[Tent] This command is only available for players!");
			}
		}
		return success;
	}
	
	@EventHandler
	public void signCommand(PlayerInteractEvent event) {
		final Player player = event.getPlayer();
		// The action is tested first so getClickedBlock is read only for block clicks, where
		// Bukkit supplies a block; standing and wall signs both qualify.
		if(event.getAction() == Action.RIGHT_CLICK_BLOCK && (event.getClickedBlock().getType() == Material.SIGN_POST || event.getClickedBlock().getType() == Material.WALL_SIGN)) {
			Sign sign = (Sign)event.getClickedBlock().getState();
			// The top line is matched case-insensitively; the second line names the color.
			if(sign.getLines()[0].equalsIgnoreCase("[Tent]")) {
				if(player.hasPermission("tent.spawn")) {
					Tent.TentColor c = null;
					try {
						// Same exact-name rule as the command argument; a blank second line also
						// yields white.
						c = Tent.TentColor.valueOf(sign.getLines()[1]);
					} catch (IllegalArgumentException ex) {
						// unknown color name, falls back to white below
					}
					if(c == null) {
						c = Tent.TentColor.WHITE;
					}
					if(!cooldown.check(player.getName(), System.currentTimeMillis()) && !player.hasPermission("tent.skipcooldown")) {
						player.sendMessage("[Tent] You have to wait at least 20 minutes before placing a new tent!");
					} else {
						cooldown.remove(player.getName());
	
						// The tent is anchored on the sign's own block. isAir treats signs as
						// free, and the structure's offset (0,0,0) is air, so spawning replaces
						// the sign with air.
						final Tent t = new Tent(new Location(event.getClickedBlock().getLocation().getWorld(), new Double(event.getClickedBlock().getLocation().getX()).intValue(), new Double(event.getClickedBlock().getLocation().getY()).intValue(), new Double(event.getClickedBlock().getLocation().getZ()).intValue()));
						
						if(t.canBePlaced()) {
							// Uses the onCommand gold key, so sign and command cost the same.
							if(player.getInventory().contains(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots"))) || player.hasPermission("tent.nocosts")) {
								if(player.getInventory().contains(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots")))) {
									player.getInventory().removeItem(new ItemStack(Material.GOLD_INGOT, Integer.parseInt(config.getProperty("/de/RaldeNo/Tent/PluginMain//onCommand/goldIngots"))));
									player.updateInventory();
								}
								this.cooldown.set(player.getName(), System.currentTimeMillis(), new Cooldown.CooldownEvent() {
									private BukkitTask task;
	
									public void onSet() {
										task = Bukkit.getScheduler().runTaskLater(PluginMain.this, new Runnable() {
	
											public void run() {
												cooldown.remove(player.getName());
											}
											
										}, cooldown.minExpirationTime / 50);
									}
	
									public void onCheck() {
										
									}
	
									public void onRemove() {
										task.cancel();
										t.destroy();
									}
									
								});
								t.spawn(c);
							} else {
								player.sendMessage("[Tent] You don't have enough resources to build a tent!");
							}
						} else {
							player.sendMessage("[Tent] There is not enough space to build a tent here!");
						}
					}
				} else {
					player.sendMessage("[Tent] You aren't allowed to spawn a tent!");
				}
			}
		}
	}
}
