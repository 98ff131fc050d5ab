/*
 * Renders a libGDX live-wallpaper scene: a full-screen background image, an auto-moving particle
 * effect and a touch-driven trail effect. The background and effect files come from the "data"
 * folder through LwpFiles, using the same "data/" names that LwpManager.applyLwp fills. create()
 * runs first and, through getBgImage, calls resize(), which loads the texture and both effects and
 * registers this object as the input processor. Each render() frame draws the background, then
 * effectP1, then the trail. The touch callbacks move and draw the trail between frames.
 */
package indian.plusone.phone.launcher.gdx;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import indian.plusone.phone.launcher.pref.ThemePref;

import java.util.Random;

public class LibGdxParticleRenderer implements ApplicationListener, InputProcessor {
	private ParticleEffect effectP1 = new ParticleEffect();
	private SpriteBatch spriteBatchTrail, spriteBatchP1;
	private ParticleEffect effectTrail = new ParticleEffect();
	/**
	 * Frames since effectP1 was last moved; render() moves the effect once this passes 500, so
	 * about every 501 frames while the preference is on.
	 */
	private int flagAutoP1 = 0;
	private boolean firstTime = true;
	private static final String picNamePortrait = "wallpaper.jpg";
	private Texture backgroundTexture;
	private SpriteBatch bgbatch;
	private Context context;



	public LibGdxParticleRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void dispose() {

		if (backgroundTexture != null) {
			backgroundTexture.dispose();
		}

		if (bgbatch != null) {
			bgbatch.dispose();
		}

		if (effectP1 != null) {
			effectP1.dispose();
		}

		if (spriteBatchP1 != null) {
			spriteBatchP1.dispose();
		}

		if (effectTrail != null) {
			effectTrail.dispose();
		}

		if (spriteBatchTrail != null) {
			spriteBatchTrail.dispose();
		}
	}

	/**
	 * Effect file name: effectP1 loads data/particlestar.pa and the trail loads
	 * data/trailparticlestar.pa, with their images looked up in data.
	 */
	private String particleShape = "particlestar.pa";

	@Override
	public void create() {

		// getBgImage() leads to resize(), which already loads the texture and both effects, so the
		// steps below rebuild effectP1 and the trail a second time.
		getBgImage();
		spriteBatchTrail = new SpriteBatch();
		spriteBatchP1 = new SpriteBatch();
		effectP1.dispose();
		effectP1 = new ParticleEffect();
		bgbatch = new SpriteBatch();
		setParticleShapeTrail();
		loadParticleShape();
		firstload = true;
		setParticleTintColor();
		setTouchParticleTintColor();
	}

	private boolean firstload = false;

	private void setParticleShapeTrail() {
		if (effectTrail != null) {
			effectTrail.dispose();
		}
		// The old trail is disposed before this check, so when isTouchParticle is false
		// effectTrail keeps the disposed object.
		if (isTouchParticle) {
			effectTrail = new ParticleEffect();
			effectTrail.load(LwpFiles.getFileHandle(context,"data/trail" + particleShape), LwpFiles.getFileHandle(context,"data"));
			effectTrail.start();
		}
	}

	void loadParticleShape() {
		// Disposing before replacing frees the old effect's resources on every reload, which both
		// create() and resize() trigger.
		if (effectP1 != null) {
			effectP1.dispose();
		}

		effectP1 = new ParticleEffect();
		effectP1.load(
				LwpFiles.getFileHandle(context,"data/" + particleShape),
				LwpFiles.getFileHandle(context,"data"));
		effectP1.start();
	}

	private void setParticleTintColor() {
	}

	private void setTouchParticleTintColor() {
		if (effectTrail != null && isTouchParticle) {
			effectTrail.getEmitters();
		}
	}

	@Override
	public void render() {
		// Clears to transparent black, then stretches the background texture over the whole
		// surface from the bottom-left corner.
		Gdx.gl.glClearColor(0.f, 0.f, 0.f, 0.f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		bgbatch.begin();
		bgbatch.draw(backgroundTexture, 0, 0, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		bgbatch.end();

		// effectP1 advances only while it is drawn here, so with the workspace particle preference
		// off it stays frozen in place.
		if (firstTime && ThemePref.get().getWorkspaceParticle()) {

			spriteBatchP1.begin();
			effectP1.draw(spriteBatchP1, Gdx.graphics.getDeltaTime());
			spriteBatchP1.end();

		}

		flagAutoP1 = flagAutoP1 + 1;

		// The counter is reset only inside the preference branch, so with the preference off it
		// keeps climbing past 500 until the preference is turned on.
		if (flagAutoP1 > 500) {
			if (!ThemePref.get().getWorkspaceParticle()) {

			} else {

				Random rn = new Random();
				int x = 100;

				int width = Gdx.graphics.getWidth();
				int height = Gdx.graphics.getHeight();
				int y = 100;
				// With a zero-sized surface, y stays at 100.
				if (width > 0 && height > 0) {
					y = rn.nextInt(height);
				}

				// Respawn the auto particle at the left or right edge, chosen by the parity of y
				if (effectP1 != null) {
					// Example: height 1280 and y = 37 is odd, so x = width + 20, just past the
					// right edge; an even y gives x = -50, past the left edge.
					if (y % 2 == 0) {
						x = -50;
					} else {
						x = Gdx.graphics.getWidth() + 20;
					}
					effectP1.setPosition(x, y);
					flagAutoP1 = 0;
				}
			}

		}

		// Moves the trail emitter off-screen each frame, so new trail particles show only where
		// the touch handlers place it.
		effectTrail.setPosition(-100, -100);
		spriteBatchTrail.begin();
		effectTrail.draw(spriteBatchTrail, Gdx.graphics.getDeltaTime());
		spriteBatchTrail.end();
	}

	@Override
	public void resize(int width, int height) {
		// The width and height arguments are not read; the texture is always rebuilt from the data
		// folder and drawn at the current surface size.
		if (backgroundTexture != null) {
			backgroundTexture.dispose();
			backgroundTexture = null;
		}

		// This registration is what routes touches to touchDown and touchDragged.
		Gdx.input.setInputProcessor(this);

		backgroundTexture = new Texture(LwpFiles.getFileHandle(context,"data/" + picNamePortrait));
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		backgroundTexture.setWrap(TextureWrap.ClampToEdge,
				TextureWrap.ClampToEdge);

		loadParticleShape();
		setParticleShapeTrail();

		setParticleTintColor();
		setTouchParticleTintColor();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	private boolean isTouchParticle = true;

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {

		// Only the first finger's press point is stored in xTouchDown and yTouchDown.
		if (pointer == 0) {
			this.xTouchDown = x;
			this.yTouchDown = y;
		}
		if (isTouchParticle) {
			// Touch y counts down from the top, while drawing counts up from the bottom, so y =
			// 200 on a 1280-high surface becomes 1080.
			effectTrail.setPosition(x, Gdx.graphics.getHeight() - y);
			spriteBatchTrail.begin();
			effectTrail.draw(spriteBatchTrail, Gdx.graphics.getDeltaTime());
			spriteBatchTrail.end();
		}
		return false;
	}

	int xTouchDown = 0, yTouchDown = 0;

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (isTouchParticle) {
			effectTrail.setPosition(x, Gdx.graphics.getHeight() - y);
			spriteBatchTrail.begin();
			effectTrail.draw(spriteBatchTrail, Gdx.graphics.getDeltaTime());
			spriteBatchTrail.end();

		}

		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	void getBgImage() {

		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();

		// Before the surface has a size, 720 by 1280 is passed instead.
		if (width > 0 && height > 0) {
			resize(width, height);
		} else {
			resize(720, 1280);
		}
	}

}
