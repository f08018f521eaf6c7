public class ActorState {
	boolean active;
	boolean hidden;
	boolean changed;
	byte direction;
	byte team;
	byte frame;
	byte speed;
	byte timer;
	byte lives;
	byte score;
	byte energy;
	byte ammo;
	byte level;
	byte row;
	byte column;
	byte stance;
	byte rank;

	/**
	 * Only activity, visibility, direction and team come from the caller; every counter and
	 * coordinate starts at 0 and holds -128 to 127.
	 */
	public ActorState(boolean active, boolean hidden, byte direction, byte team) {
		this.active = active;
		this.hidden = hidden;
		this.direction = direction;
		this.team = team;
		this.changed = false;
		this.frame = 0;
		this.speed = 0;
		this.timer = 0;
		this.lives = 0;
		this.score = 0;
		this.energy = 0;
		this.ammo = 0;
		this.level = 0;
		this.row = 0;
		this.column = 0;
		this.stance = 0;
		this.rank = 0;
	}
}
