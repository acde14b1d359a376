// Stand-in for the Bukkit API's Event: something that happened, handed to the listeners for it.
package org.bukkit.event;

public abstract class Event {
}
