/*
 * A Bukkit plugin that lets a permitted player run /tent with no arguments to place a small tent
 * with a furnace, a workbench and a stocked chest beside them. onCommand checks permission and a
 * per-player cooldown, then calls createTentAt, which builds only if a 5x6x3 box is all air. The
 * build time is stored only after a successful build. Placed blocks carry "nodrop" and owner-name
 * metadata, which mineBlock reads to decide who may remove them.
 */
package de.RaldeNo.Tent;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Tent extends JavaPlugin implements Listener {

	public String stdPre = "[Tent] ";
	public String stdPreCol = ChatColor.GREEN + stdPre + ChatColor.WHITE;
	
	/**
	 * Maps a player name to System.currentTimeMillis() of that player's last successful build.
	 */
	private HashMap<String, Long> cooldown = new HashMap<String, Long>();
	
	
	public void onDisable(){
		System.out.println(stdPre + "Disabled!");
	}
	
	public void onEnable(){
		System.out.println(stdPre + "Enabled!");
		
		// Without this registration mineBlock never receives break events.
		this.getServer().getPluginManager().registerEvents(this, this);
	}
	
	
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args){
		boolean success = false;
		if(sender instanceof Player){
			Player p = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("tent")){
				if (p.hasPermission("tent.build") || p.isOp()) {
					if (args.length == 0) {
						boolean buildable = true;
						
						int mcDay = 20;
						// 60 * (20 / 2) = 600 seconds between builds.
						int cooldownTime = (60 * (mcDay / 2)); //Cooldown time is half The Day Time.
						long cooldownLeft = 0;
						// Holders of tent.nocooldown skip the check, but their build times are
						// still recorded.
						if (cooldown.containsKey(p.getName()) && !p.hasPermission("tent.nocooldown")) {
							// Example: last build at 1,000,000 ms gives 1000 s, plus 600 is 1600;
							// at 1,300,000 ms now (1300 s), 300 seconds remain. Integer division
							// truncates to whole seconds.
							long secondsLeft = ((cooldown.get(sender.getName())/1000) 
								     + cooldownTime) - (System.currentTimeMillis()/1000);
							cooldownLeft = secondsLeft;
							if (secondsLeft>0){ 
							    buildable = false;
							}
						}

						if (buildable) {
							boolean canBuild = createTentAt(p);
							if (canBuild) {
								p.sendMessage(stdPreCol + "Your tent was built successfully!");
								cooldown.put(p.getName(), System.currentTimeMillis());
							} else {
								p.sendMessage(stdPreCol + "There is not enough space to build your tent here!");
							}
						} else {
							p.sendMessage(stdPreCol + "You can't build your tent now! You just used it recently! (Time left: " + cooldownLeft + " seconds)");
						}
						// Returning true marks the command as handled so Bukkit shows no usage
						// text; false is returned only for non-players or other command names.
						success = true;
					} else {
						p.sendMessage(stdPreCol + ChatColor.RED + "More than no Arguments!");
						success = true;
					}
				} else {
					p.sendMessage(ChatColor.RED + "You do not have permissions to do that!");
					success = true;
				}
			}
		}
		return success;
	}

	private boolean createTentAt(Player owner) {
		Location l = owner.getLocation();
		// The tent's corner is one block along +X from the player.
		Location spot = new Location(owner.getWorld(), l.getX()+1, l.getY(), l.getZ());
		  
		double dx = spot.getX();
		double dy = spot.getY();
		double dz = spot.getZ();
		// intValue truncates toward zero, so -3.7 becomes -3.
		int x = new Double(dx).intValue();
		int y = new Double(dy).intValue();
		int z = new Double(dz).intValue();
		
		// This pass checks all 5 * 6 * 3 = 90 positions before any block changes, so a blocked
		// spot leaves the world untouched.
		for (int bx=0; bx<5; bx++){
			int lx = x + bx;
			for (int bz=0; bz<6; bz++){
				int lz = z + bz;
				for (int by=0; by<3; by++){
					int ly = y + by;
					
					Location queryedblock = new Location(owner.getWorld(), lx, ly, lz);
					
					if (queryedblock.getBlock().getType() != Material.AIR) {
						return false;
					}
				}
			}
		}
		
		for (int bx=0; bx<5; bx++){
			int lx = x + bx;
			for (int bz=0; bz<6; bz++){
				int lz = z + bz;
				for (int by=0; by<3; by++){
					int ly = y + by;
					
					Location queryedblock = new Location(owner.getWorld(), lx, ly, lz);
					
					if (queryedblock.getBlock().getType() != Material.AIR) {
						return false;
					}
					
					boolean buildingblock = false;
					
					// For every bz, wool at (bx, by) = (0,0), (1,1), (2,2), (3,1), (4,0) forms a
					// peaked roof six blocks long along Z.
					if (bx == 0 && by == 0) {
						queryedblock.getBlock().setType(Material.WOOL);
						buildingblock = true;
					}
					if (bx == 1 && by == 1) {
						queryedblock.getBlock().setType(Material.WOOL);
						buildingblock = true;
					}
					if (bx == 2 && by == 2) {
						queryedblock.getBlock().setType(Material.WOOL);
						buildingblock = true;
					}
					if (bx == 3 && by == 1) {
						queryedblock.getBlock().setType(Material.WOOL);
						buildingblock = true;
					}
					if (bx == 4 && by == 0) {
						queryedblock.getBlock().setType(Material.WOOL);
						buildingblock = true;
					}
					
					
					
					
					// At bz 0, fences stand at bx 1 and 3 around an opening at bx 2. At bz 5,
					// fences fill bx 1 to 3 at ground level plus bx 2 one block up.
					if (bx == 1 && by == 0 && bz == 0) {
						queryedblock.getBlock().setType(Material.FENCE);
						buildingblock = true;
					}
					if (bx == 3 && by == 0 && bz == 0) {
						queryedblock.getBlock().setType(Material.FENCE);
						buildingblock = true;
					}
					if (bx == 1 && by == 0 && bz == 5) {
						queryedblock.getBlock().setType(Material.FENCE);
						buildingblock = true;
					}
					if (bx == 3 && by == 0 && bz == 5) {
						queryedblock.getBlock().setType(Material.FENCE);
						buildingblock = true;
					}
					if (bx == 2 && by == 0 && bz == 5) {
						queryedblock.getBlock().setType(Material.FENCE);
						buildingblock = true;
					}
					if (bx == 2 && by == 1 && bz == 5) {
						queryedblock.getBlock().setType(Material.FENCE);
						buildingblock = true;
					}
					
					
					
					
					if (bx == 3 && by == 0 && bz == 1) {
						queryedblock.getBlock().setType(Material.WORKBENCH);
						buildingblock = true;
					}
					if (bx == 1 && by == 0 && bz == 1) {
						queryedblock.getBlock().setType(Material.FURNACE);
						buildingblock = true;
					}
					
					// The state is read after setType so the cast finds a chest, which then gets a
					// bed, a torch and a wooden door.
					if (bx == 2 && by == 0 && bz == 4) {
						queryedblock.getBlock().setType(Material.CHEST);
						buildingblock = true;
						Chest tc = (Chest) queryedblock.getBlock().getState();
						tc.getInventory().addItem(new ItemStack(Material.BED, 1));
						tc.getInventory().addItem(new ItemStack(Material.TORCH, 1));
						tc.getInventory().addItem(new ItemStack(Material.WOOD_DOOR, 1));
					}
					
					
					
					if (buildingblock) {
						// The owner's name is used as a metadata key so mineBlock can recognise
						// the builder.
						queryedblock.getBlock().setMetadata("nodrop", new FixedMetadataValue(this, true));
						queryedblock.getBlock().setMetadata(owner.getName(), new FixedMetadataValue(this, true));
					}
					
				}
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * Breaking a tagged block is always cancelled, so nothing drops. Only the owner or a
	 * tent.remove holder gets it set to air, and then only the "nodrop" tag is removed.
	 */
	@EventHandler
	public void mineBlock(BlockBreakEvent event){
		Block queryedblock = event.getBlock();
		
		if(queryedblock.hasMetadata("nodrop")){
			event.setCancelled(true);
			if (event.getPlayer().hasPermission("tent.remove") || queryedblock.hasMetadata(event.getPlayer().getName())) {
				queryedblock.setType(Material.AIR);
				queryedblock.removeMetadata("nodrop", this);
			}
		}
	}
	
	
}
