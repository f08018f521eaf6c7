public class ActorState {
	boolean active;
	boolean hidden;
	boolean changed;
	byte direction;
	byte team;
	byte tailFrame;
	byte speed;
	byte dripFrame;
	byte mouth;
	byte justMilked;
	byte energy;
	byte ammo;
	byte level;
	byte feedTick;
	byte feedCount;
	byte stance;
	byte rank;

	/**
	 * Only activity, visibility, direction and team come from the caller; every counter starts at
	 * 0 and holds -128 to 127.
	 */
	public ActorState(boolean active, boolean hidden, byte direction, byte team) {
		this.active = active;
		this.hidden = hidden;
		this.direction = direction;
		this.team = team;
		this.changed = false;
		this.tailFrame = 0;
		this.speed = 0;
		this.dripFrame = 0;
		this.mouth = 0;
		this.justMilked = 0;
		this.energy = 0;
		this.ammo = 0;
		this.level = 0;
		this.feedTick = 0;
		this.feedCount = 0;
		this.stance = 0;
		this.rank = 0;
	}
}
