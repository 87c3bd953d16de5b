import javax.microedition.lcdui.Graphics;

/** The ball-gun: drifting aim crosshair that fires projectiles. */
public class Shooter extends Actor {

	/** Sight animation. */
	public Sprite sprite;

	/** Current movement vector in fixed-point units. */
	public int[] velocity = Vec2.create();

	/** Per-frame acceleration while a direction key is held. */
	public int speed = Fixed.toFixed(3 /* steps per frame */);

	/**
	 * Builds the actor, places the launch point below the bottom centre
	 * and the sight at the screen centre.
	 *
	 * @param bounds shared layout bounds for the active stage
	 */
	public Shooter(Bounds bounds) {
		super(bounds);
		// The launch point sits 20 units below the bottom centre. plotArc starts its marks from
		// this y.
		int[] origin = { Fixed.toFixed(Bounds.width / 2), Fixed.toFixed(Bounds.height + 20) };
		Vec2.assign(launchPoint, origin);

		Vec2.set(position,
				 Fixed.toFixed(Bounds.width / 2),
				 Fixed.toFixed(Bounds.height / 2));

		loadSprite();
	}

	/** Loads the sight animation. */
	public void loadSprite() {
		sprite = Resources.sprites.getSprite(28);
	}

	/** Recentres the actor and clears residual motion. */
	public void resetPosition() {
		Vec2.set(position,
		         Fixed.toFixed(Bounds.width / 2),
		         Fixed.toFixed(Bounds.height / 2));
		Vec2.set(velocity, 0, 0);
	}

	/** Update step: animate the sight, move it, fire on the fire key. */
	public void update() {
		sprite.update();
		move();
		if (MainCanvas.isKeyHeld(256)) {
			fire();
			// Clearing keys makes one press fire one shot, but it also drops any held direction
			// for that frame.
			MainCanvas.clearKeys();
		}
	}

	/** Main blitter: render the sight, then the base actor. */
	public void draw(Graphics gfx) {
		MainCanvas.setClipToScreen(gfx);
		sprite.draw(gfx, Fixed.toInt(position[0]), Fixed.toInt(position[1]));
		drawBase(gfx);
	}

	/** Reads input, integrates velocity and keeps the actor inside the playfield. */
	public final void move() {
		applyInput();
		position[0] += velocity[0];
		position[1] += velocity[1];
		// Velocity is zeroed on the clamped axis, so speed built up against an edge does not keep
		// pushing past it.
		if (position[0] < 0) { position[0] = 0; velocity[0] = 0; }
		else if (position[0] > Fixed.toFixed(Bounds.width)) {
			position[0] = Fixed.toFixed(Bounds.width); velocity[0] = 0;
		}
		if (position[1] < 0) { position[1] = 0; velocity[1] = 0; }
		else if (position[1] > Fixed.toFixed(Bounds.height)) {
			position[1] = Fixed.toFixed(Bounds.height); velocity[1] = 0;
		}
	}

	/** Reads held keys and blends the result into velocity. */
	public void applyInput() {
		// vertical: up, 1 or 3 raise; down, 7 or 9 lower; damped if released
		boolean up = MainCanvas.isKeyHeld(1)
					|| MainCanvas.isKeyHeld(32768)
					|| MainCanvas.isKeyHeld(65536);
		boolean down = MainCanvas.isKeyHeld(2)
					||  MainCanvas.isKeyHeld(131072)
					||  MainCanvas.isKeyHeld(262144);
		// Up wins over down and left wins over right. Keys 1, 3, 7 and 9 set both axes at once.
		// Velocity grows by speed every held frame, with no cap other than the edge clamp.
		if (up) { velocity[1] -= speed; }
		else if (down) { velocity[1] += speed; }
		else { velocity[1] = damp(velocity[1]); }

		// horizontal: left, 1 or 7 go left; right, 3 or 9 go right
		boolean left = MainCanvas.isKeyHeld(4)
					||  MainCanvas.isKeyHeld(32768)
					||  MainCanvas.isKeyHeld(131072);
		boolean right = MainCanvas.isKeyHeld(8)
					||   MainCanvas.isKeyHeld(65536)
					||   MainCanvas.isKeyHeld(262144);
		if (left) { velocity[0] -= speed; }
		else if (right) { velocity[0] += speed; }
		else { velocity[0] = damp(velocity[0]); }
	}

	/** Halves the value so a loose key crawls to a stop. */
	public final int damp(int component) {
		// Integer division truncates toward zero, so both signs settle at 0: 7 goes to 3, 1, 0,
		// and -7 goes to -3, -1, 0.
		return component / 2;
	}

	/** Spawns a new projectile if shots remain. */
	public final void fire() {
		// The shot count is checked and decremented before recoil and the arc, so an empty gun
		// does nothing.
		if (shots <= 0) { return; }
		--shots;
		recoil();
		plotArc();
		Bullet shot = new Bullet(Resources.bulletImage, done, power);
		stage.add(shot);
	}

	/** Marks points every 30 units from the launch line up to the sight. */
	public final void plotArc() {
		int[] from = { this.position[0], launchPoint[1] };
		int[] to = this.position;
		int[] step = { 0, Fixed.toFixed(-30) };

		int[] cursor = Vec2.copy(from);
		// The start point is always marked. For a launch y of 228 and a sight at 104, marks fall
		// at 228, 198, 168, 138 and 108. Then 78 passes the sight and ends the loop unmarked.
		while (true) {
			plotPoint(cursor);
			Vec2.add(cursor, step);
			if (cursor[1] < to[1]) { break; }
		}
		// ensure the exact target is marked
		cursor[1] = to[1];
		plotPoint(cursor);
	}
}
