/*
 * Keeps one timestamped entry per name, each paired with a callback object whose hooks fire when
 * the entry is set, checked or removed. remove runs onRemove before dropping the entry, so callers
 * can hang cleanup on it.
 */
package de.RaldeNo.Tent;

import java.util.HashMap;

public class Cooldown {
	
	public long minExpirationTime = 0L;
	
	public interface CooldownEvent {
		void onSet();
		void onCheck();
		void onRemove();
	}
	
	public static class PairOfLongAndCooldownEvent {
		public long timeMs;
		public CooldownEvent event;
		
		public PairOfLongAndCooldownEvent(long timeMs, CooldownEvent event) {
			this.timeMs = timeMs;
			this.event = event;
		}
	}
	
	public Cooldown() {
		// The key must be present or parseLong throws; the value is compared against millisecond
		// times passed to check.
		minExpirationTime = Long.parseLong(PluginMain.config.getProperty("/de/RaldeNo/Tent/Cooldown.class//Cooldown/minExpirationTime"));
	}
	
	private HashMap<String, PairOfLongAndCooldownEvent> list = new HashMap<String, PairOfLongAndCooldownEvent>();
	
	public void set(String name, long timeMs, CooldownEvent event) {
		// An existing entry under the same name is replaced without its onRemove running; only the
		// new event's onSet fires.
		list.put(name, new PairOfLongAndCooldownEvent(timeMs, event));
		list.get(name).event.onSet();
	}
	
	/**
	 * Names without an entry return true and fire no hook. Example with minExpirationTime 1000 and
	 * a stored time 5000: a check at 6000 returns false, one at 6001 returns true.
	 */
	public boolean check(String name, long timeMs) {
		if(list.containsKey(name)) {
			long oldTimeMs = list.get(name).timeMs;
			list.get(name).event.onCheck();
			// still inside the cooldown period
			if(oldTimeMs + minExpirationTime >= timeMs) {
				return false;
			}
		} else {
			return true;
		}
		return true;
	}
	
	public void remove(String name) {
		if(!list.containsKey(name)) {
			return;
		}
		list.get(name).event.onRemove();
		list.remove(name);
	}
	
	public void callSetEvent(String name) {
		if(!list.containsKey(name)) {
			return;
		}
		list.get(name).event.onSet();
	}
	
	public void callCheckEvent(String name) {
		if(!list.containsKey(name)) {
			return;
		}
		list.get(name).event.onCheck();
	}
	
	public void callRemoveEvent(String name) {
		if(!list.containsKey(name)) {
			return;
		}
		list.get(name).event.onRemove();
	}
	

}
