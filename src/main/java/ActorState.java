public class ActorState {
	boolean active;
	boolean hasMachine;
	boolean lost;
	byte weight;
	byte food;
	byte tailFrame;
	byte speed;
	byte dripFrame;
	byte mouth;
	byte justMilked;
	byte machineOn;
	byte milkingTicks;
	byte machineFrame;
	byte feedTick;
	byte feedCount;
	byte hungerTicks;
	byte bob;

	/**
	 * Only the cow, the machine, weight and food come from the caller; every counter starts at 0
	 * and holds -128 to 127.
	 */
	public ActorState(boolean active, boolean hasMachine, byte weight, byte food) {
		this.active = active;
		this.hasMachine = hasMachine;
		this.weight = weight;
		this.food = food;
		this.lost = false;
		this.tailFrame = 0;
		this.speed = 0;
		this.dripFrame = 0;
		this.mouth = 0;
		this.justMilked = 0;
		this.machineOn = 0;
		this.milkingTicks = 0;
		this.machineFrame = 0;
		this.feedTick = 0;
		this.feedCount = 0;
		this.hungerTicks = 0;
		this.bob = 0;
	}
}
