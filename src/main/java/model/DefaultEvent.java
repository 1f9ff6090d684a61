/*
 * Subclass of Event that adds nothing beyond Event's default setup.
 */
package model;

public class DefaultEvent extends Event {

	public DefaultEvent() {
	}
}
