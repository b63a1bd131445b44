/**
 * One walker of the counting game. LevelScreen builds one per line of the level file and moves it
 * through its states in drawPlaying.
 */
public final class Unit {
	public LevelScreen owner;

	public int x;
	public int y;

	/** The frame on which the walker sets off. */
	public int id;
	/** 0, 1 or 2: which of drawPlaying's paths it takes; generateChoices counts types 0 and 2. */
	public int type;
	/** Pixels a frame while walking in. */
	public int speed;
	/** The frame from which the walker goes on into the house. */
	public int startFrame;

	public int state;
	public int step;
	/** 0 waiting, 1 moving, 2 finished. */
	public int active;
	public boolean visible;

	/** Image of the owner's set, cut into span equal frames. */
	public int imageIndex;
	public int span;
	/** Frame to show, or 99 to loop through all span frames by animTick. */
	public int frameIndex;
	public int animTick;

	public Unit(LevelScreen owner) {
		this.owner = owner;
	}
}
