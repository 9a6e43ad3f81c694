/*
 * Describes a fixed shelter as block offsets from a base point and can test, build and clear it in
 * a world. tent() returns a fresh array of 90 StructureBlock cells covering x -2 to 2, y 0 to 2
 * and z -2 to 3. spawn places each cell, coloring wool and filling the chest; destroy sets every
 * cell to air; canBePlaced requires every cell to be air or a sign.
 */
package de.RaldeNo.Tent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;

public class Tent {
	
	/**
	 * Each constant carries the byte spawn writes as block data on wool cells; values run 0 to 15
	 * in declaration order, and -1 is used elsewhere to mean no data.
	 */
	public enum TentColor {
		WHITE(c(0)),
		ORANGE(c(1)),
		MAGENTA(c(2)),
		LIGHT_BLUE(c(3)),
		YELLOW(c(4)),
		LIME(c(5)),
		PINK(c(6)),
		GRAY(c(7)),
		LIGHT_GRAY(c(8)),
		CYAN(c(9)),
		PURPLE(c(10)),
		BLUE(c(11)),
		BROWN(c(12)),
		GREEN(c(13)),
		RED(c(14)),
		BLACK(c(15));
		
		public byte c = -1;
		TentColor(byte c) {
			this.c = c;
		}
		
		/**
		 * Method arguments get no implicit int-to-byte narrowing, unlike assignments, so the enum
		 * constants pass their ints through this cast.
		 */
		static byte c(int c) {
			return (byte)c;
		}
	}
	
	/**
	 * One cell: an offset from the tent's base point and the block type to put there.
	 */
	public static class CoordinateAndMaterial {
		public int x3d;
		public int y3d;
		public int z3d;
		
		public Material type;
		
		public CoordinateAndMaterial(int x3d, int y3d, int z3d, Material type) {
			this.x3d = x3d;
			this.y3d = y3d;
			this.z3d = z3d;
			
			this.type = type;
		}
	}
	
	public static class StructureBlock {
		
		private CoordinateAndMaterial cAndM;
		
		public StructureBlock(CoordinateAndMaterial cAndM) {
			this.cAndM = cAndM;
		}

		/**
		 * Data is written after the type so it lands on the block just placed; a bData of -1 skips
		 * it. inventoryAdd is meant only for chest cells, since each item re-reads the block state
		 * and casts it to Chest. A null relativePoint does nothing.
		 */
		public void place(Location relativePoint, byte bData, ItemStack[] inventoryAdd) {
			if(relativePoint != null) {
				new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().setType(this.cAndM.type);
				if(bData != TentColor.c(-1)) {
					new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().setData(bData);
				}
				if(inventoryAdd != null) {
					for(ItemStack iS : inventoryAdd) {
						Chest chest = (Chest)new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().getState();
						
						chest.getInventory().addItem(iS);
					}
				}
			}
		}
		
		/**
		 * Sets the cell to air whatever its type, including cells the structure leaves as air.
		 */
		public void remove(Location relativePoint) {
			if(relativePoint != null) {
				new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().setType(Material.AIR);
			}
		}
		
		/**
		 * Signs count as free so a tent can be based on a sign block, as the sign handler does.
		 */
		public boolean isAir(Location relativePoint) {
			if(new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().getType() == Material.AIR ||
					new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().getType() == Material.SIGN_POST ||
					new Location(relativePoint.getWorld(), relativePoint.getX() + this.cAndM.x3d, relativePoint.getY() + this.cAndM.y3d, relativePoint.getZ() + this.cAndM.z3d).getBlock().getType() == Material.WALL_SIGN) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Every offset is added to this point, so destroy clears the cells spawn filled only while the
	 * point stays the same.
	 */
	public Location point;
	
	public Tent(Location point) {
		this.point = point;
	}
	
	/**
	 * Cells are grouped by z from -2 to 3, each slice listed from y 2 down to y 0 with x -2 to 2.
	 * Wool forms a ridge at x 0, y 2 and slopes at x ±1, y 1 and x ±2, y 0; z -2 is a fenced back
	 * wall, the chest sits at (0,0,-1), workbench and furnace at z 2, and fences at z 3 flank the
	 * opening at (0,0,3).
	 */
	private StructureBlock[] tent() {
		return new StructureBlock[] {
			cSB(-2, 2, -2, Material.AIR), cSB(-1, 2, -2, Material.AIR), cSB(0, 2, -2, Material.WOOL), cSB(1, 2, -2, Material.AIR), cSB(2, 2, -2, Material.AIR),
			cSB(-2, 1, -2, Material.AIR), cSB(-1, 1, -2, Material.WOOL), cSB(0, 1, -2, Material.FENCE), cSB(1, 1, -2, Material.WOOL), cSB(2, 1, -2, Material.AIR),
			cSB(-2, 0, -2, Material.WOOL), cSB(-1, 0, -2, Material.FENCE), cSB(0, 0, -2, Material.FENCE), cSB(1, 0, -2, Material.FENCE), cSB(2, 0, -2, Material.WOOL),
			cSB(-2, 2, -1, Material.AIR), cSB(-1, 2, -1, Material.AIR), cSB(0, 2, -1, Material.WOOL), cSB(1, 2, -1, Material.AIR), cSB(2, 2, -1, Material.AIR),
			cSB(-2, 1, -1, Material.AIR), cSB(-1, 1, -1, Material.WOOL), cSB(0, 1, -1, Material.AIR), cSB(1, 1, -1, Material.WOOL), cSB(2, 1, -1, Material.AIR),
			cSB(-2, 0, -1, Material.WOOL), cSB(-1, 0, -1, Material.AIR), cSB(0, 0, -1, Material.CHEST), cSB(1, 0, -1, Material.AIR), cSB(2, 0, -1, Material.WOOL),
			cSB(-2, 2, 0, Material.AIR), cSB(-1, 2, 0, Material.AIR), cSB(0, 2, 0, Material.WOOL), cSB(1, 2, 0, Material.AIR), cSB(2, 2, 0, Material.AIR),
			cSB(-2, 1, 0, Material.AIR), cSB(-1, 1, 0, Material.WOOL), cSB(0, 1, 0, Material.AIR), cSB(1, 1, 0, Material.WOOL), cSB(2, 1, 0, Material.AIR),
			cSB(-2, 0, 0, Material.WOOL), cSB(-1, 0, 0, Material.AIR), cSB(0, 0, 0, Material.AIR), cSB(1, 0, 0, Material.AIR), cSB(2, 0, 0, Material.WOOL),
			cSB(-2, 2, 1, Material.AIR), cSB(-1, 2, 1, Material.AIR), cSB(0, 2, 1, Material.WOOL), cSB(1, 2, 1, Material.AIR), cSB(2, 2, 1, Material.AIR),
			cSB(-2, 1, 1, Material.AIR), cSB(-1, 1, 1, Material.WOOL), cSB(0, 1, 1, Material.AIR), cSB(1, 1, 1, Material.WOOL), cSB(2, 1, 1, Material.AIR),
			cSB(-2, 0, 1, Material.WOOL), cSB(-1, 0, 1, Material.AIR), cSB(0, 0, 1, Material.AIR), cSB(1, 0, 1, Material.AIR), cSB(2, 0, 1, Material.WOOL),
			cSB(-2, 2, 2, Material.AIR), cSB(-1, 2, 2, Material.AIR), cSB(0, 2, 2, Material.WOOL), cSB(1, 2, 2, Material.AIR), cSB(2, 2, 2, Material.AIR),
			cSB(-2, 1, 2, Material.AIR), cSB(-1, 1, 2, Material.WOOL), cSB(0, 1, 2, Material.AIR), cSB(1, 1, 2, Material.WOOL), cSB(2, 1, 2, Material.AIR),
			cSB(-2, 0, 2, Material.WOOL), cSB(-1, 0, 2, Material.WORKBENCH), cSB(0, 0, 2, Material.AIR), cSB(1, 0, 2, Material.FURNACE), cSB(2, 0, 2, Material.WOOL),
			cSB(-2, 2, 3, Material.AIR), cSB(-1, 2, 3, Material.AIR), cSB(0, 2, 3, Material.WOOL), cSB(1, 2, 3, Material.AIR), cSB(2, 2, 3, Material.AIR),
			cSB(-2, 1, 3, Material.AIR), cSB(-1, 1, 3, Material.WOOL), cSB(0, 1, 3, Material.AIR), cSB(1, 1, 3, Material.WOOL), cSB(2, 1, 3, Material.AIR),
			cSB(-2, 0, 3, Material.WOOL), cSB(-1, 0, 3, Material.FENCE), cSB(0, 0, 3, Material.AIR), cSB(1, 0, 3, Material.FENCE), cSB(2, 0, 3, Material.WOOL),
		};
	}
	
	private StructureBlock cSB(int x, int y, int z, Material m) {
		return new StructureBlock(new CoordinateAndMaterial(x, y, z, m));
	}
	
	/**
	 * Picks the placement by cell type: wool gets the color byte, the chest gets one bed, one
	 * wooden door and one torch, and every other cell is placed without data. Returns this for
	 * chaining.
	 */
	@SuppressWarnings("deprecation")
	public Tent spawn(TentColor color) {
		
		for(StructureBlock sBlock : tent()) {
			if(sBlock.cAndM.type == Material.WOOL) {
				sBlock.place(this.point, color.c, null);
			} else if(sBlock.cAndM.type == Material.CHEST) {
				sBlock.place(this.point, TentColor.c(-1), new ItemStack[] {
					new ItemStack(Material.BED, 1),
					new ItemStack(Material.WOOD_DOOR, 1),
					new ItemStack(Material.TORCH, 1)
				});
			} else {
				sBlock.place(this.point, TentColor.c(-1), null);
			}
		}
		
		return this;
	}
	
	
	/**
	 * Clears all 90 cells to air, so blocks added later inside the box go too, not only what spawn
	 * placed.
	 */
	public Tent destroy() {
		
		for(StructureBlock sBlock : tent()) {
			sBlock.remove(this.point);
		}
		
		return this;
	}
	
	
	/**
	 * Checks every cell, including those the structure leaves as air, and stops at the first that
	 * is neither air nor a sign.
	 */
	public boolean canBePlaced() {
		for(StructureBlock sBlock : tent()) {
			if(!sBlock.isAir(this.point)) {
				return false;
			}
		}
		return true;
	}

}
