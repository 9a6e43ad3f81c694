/*
 * Adds a tent command that lets a permitted player build a small furnished tent next to them.
 * onCommand checks the sender, permission and argument count, then calls createTentAt, whose
 * result picks the chat reply. createTentAt scans a 5 by 6 by 3 box of blocks starting one block
 * along +x from the player. It refuses if any block there is not air, and otherwise places the
 * tent block by block in a second pass over the same box.
 */
package de.RaldeNo.Tent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Tent extends JavaPlugin {

	/**
	 * The plain prefix is for console lines; the colored one below is for player chat.
	 */
	public String stdPre = "[Tent] ";
	public String stdPreCol = ChatColor.GREEN+"[Tent] "+ChatColor.WHITE;
	
	@Override
	public void onDisable() {
		System.out.println( stdPre + "Disabled!");
		
		
	}

	@Override
	public void onEnable() {
		System.out.println( stdPre + "Enabled!");
		
		
	}

	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel,
			String[] args) {

		// Stays false for console senders, denied players and any call with arguments, so Bukkit
		// then shows the usage text; it is true after any build attempt, even one that did not
		// fit.
		boolean success = false;
		
		if(sender instanceof Player){
			Player p = (Player) sender;
			if(cmd.getName().equalsIgnoreCase("tent")){
			
				if(p.hasPermission("tent.build") || p.isOp()){
					if(args.length == 0){
						if(createTentAt(p)){
							p.sendMessage(stdPreCol + "Your tent was built successfully!");
							
						}else{
							p.sendMessage(stdPreCol + "There is not enough space to build your tent here!");
						}
						
						success = true;
					}else{
						
						success = false;
						
					}
				}else{
					
					p.sendMessage(ChatColor.RED + "YOU DO NOT HAVE PERMISSIONS FOR THAT!");
					
				}
			}
		}
		
		
		return success;
	}
	
	
	public boolean createTentAt(Player owner){
		Location l = owner.getLocation();
		
		Location spot = new Location(owner.getWorld(), l.getX()+1, l.getY(), l.getZ());
		
		double dx = spot.getX();
		double dy = spot.getY();
		double dz = spot.getZ();
		
		// intValue truncates toward zero, so 12.7 becomes 12 but -3.5 becomes -3.
		int x = new Double(dx).intValue();
		int y = new Double(dy).intValue();
		int z = new Double(dz).intValue();
		
		Location queryedblock;
		// bx runs 5 blocks along x, bz 6 along z and by 3 upward; one non-air block aborts before
		// anything is placed.
		for(int bx = 0; bx < 5; ++bx){
			int lx = x + bx;
			for(int bz = 0; bz < 6; ++bz){
				int lz = z + bz;
				for(int by = 0; by < 3; ++by){
					int ly = y + by;
					queryedblock = new Location(owner.getWorld(),lx,ly,lz);
					
					
					if(queryedblock.getBlock().getType() != Material.AIR){
						return false;
					}
				}

			}
		}

		for(int bx = 0; bx < 5; ++bx){
			int lx = x + bx;
			for(int bz = 0; bz < 6; ++bz){
				int lz = z + bz;
				for(int by = 0; by < 3; ++by){
					int ly = y + by;
					queryedblock = new Location(owner.getWorld(),lx,ly,lz);
					
					
					// Each iteration sets only its own block, so this check still sees the world
					// as it was before this pass.
					if(queryedblock.getBlock().getType() != Material.AIR){
						return false;
					}
					
					// These five cases give every bz slice the same cross-section: wool at ground
					// level at bx 0 and 4, rising to a ridge at bx 2, height 2.
					if(bx == 0 && by == 0){
						queryedblock.getBlock().setType(Material.WOOL);
					}
					if(bx == 1 && by == 1){
						queryedblock.getBlock().setType(Material.WOOL);
					}
					if(bx == 2 && by == 2){
						queryedblock.getBlock().setType(Material.WOOL);
					}
					if(bx == 3 && by == 1){
						queryedblock.getBlock().setType(Material.WOOL);
					}
					if(bx == 4 && by == 0){
						queryedblock.getBlock().setType(Material.WOOL);
					}
					
					// At bz 0 only bx 1 and 3 get fences, so bx 2 stays open as the entrance; at
					// bz 5 the fences at bx 1 to 3, plus bx 2 one block up, close that end.
					if(bx == 1 && by == 0 && bz == 0){
						queryedblock.getBlock().setType(Material.FENCE);
					}
					
					if(bx == 3 && by == 0 && bz == 0){
						queryedblock.getBlock().setType(Material.FENCE);
					}
					if(bx == 1 && by == 0 && bz == 5){
						queryedblock.getBlock().setType(Material.FENCE);
					}
					
					if(bx == 3 && by == 0 && bz == 5){
						queryedblock.getBlock().setType(Material.FENCE);
					}
					if(bx == 2 && by == 0 && bz == 5){
						queryedblock.getBlock().setType(Material.FENCE);
						
					}
					if(bx == 2 && by == 1 && bz == 5){
						queryedblock.getBlock().setType(Material.FENCE);
						
					}
					
					
					if(bx == 3 && by == 0 && bz == 1){
						queryedblock.getBlock().setType(Material.WORKBENCH);
					}
					if(bx == 1 && by == 0 && bz == 1){
						queryedblock.getBlock().setType(Material.FURNACE);
					}
					
					if(bx == 2 && by == 0 && bz == 4){
						queryedblock.getBlock().setType(Material.CHEST);
						// The cast works only because the block was set to a chest on the line
						// above.
						Chest tc = (Chest) queryedblock.getBlock().getState();
						
						tc.getInventory().addItem(new ItemStack(Material.BED, 1));
						tc.getInventory().addItem(new ItemStack(Material.TORCH, 1));
						tc.getInventory().addItem(new ItemStack(Material.WOOD_DOOR, 1));
						
					}
					
					
						
				}

			}
		}
		
		return true;
		
	}
	
}
