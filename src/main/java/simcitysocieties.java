/*
 * MIDlet entry point that starts a single game thread, turns lifecycle calls into queued events
 * and drives the game loop. The run method drains eventQueue under Loader.lock, then advances the
 * game clock, repaints the canvas and processes pending entries held by the root entity. Time
 * spent paused is tracked through pauseTime, so the game clock leaves it out.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class simcitysocieties extends MIDlet implements Runnable {

	public volatile boolean stopRequested;
	public volatile boolean quitting;

	public boolean running;
	public boolean pausedByUser;
	public boolean starting;
	public boolean drawPending;
	
	public int lastTick;

	public boolean inputBusy;
	public long[] eventQueue;
	public int queueSize;
	public boolean queueReady;

	/**
	 * pauseTime is -1 while not paused, and startApp moves startTime forward by each pause length,
	 * so timeMS in run counts only unpaused time.
	 */
	public int startTime;
	public int pauseTime;

	public boolean soundOn;

	public Thread gameThread;
	
	public String saveName;
	public boolean initialized;
	
	public boolean wasPaused;
	public int lastSpeed;

	public simcitysocieties() {
		this.startTime = (int)System.currentTimeMillis();
		this.pauseTime = -1;
		this.eventQueue = new long[8];
		this.inputBusy = false;
		this.queueReady = false;
		this.saveName = "";
		this.initialized = false;
		this.wasPaused = false;
		this.lastSpeed = -1;
		this.starting = true;
	    Loader.midlet = this;
	    Loader.app = this;
	}

	public final void startApp() {
		// For example, if the app is paused at 5000 ms and resumed at 8000 ms, startTime moves
		// forward by 3000.
		if (this.pauseTime != -1) {
			this.startTime += (int)System.currentTimeMillis() - this.pauseTime;
			this.pauseTime = -1;
		}
		this.startGame();
	}

	public final void startGame() {
		// Only a call made before run clears starting builds the root, layout, controller and
		// thread; later calls while running or stopped queue a type 4 resume event.
		if (this.gameThread == null && this.starting) {
			this.gameThread = new Thread(this);
			Loader.root = new Entity(104);
			Loader.root.slots[5] = this;
			Loader.applyLayout(Loader.createLayout(240, 297, 16));
			Loader.controller = new Entity(221); 
			this.gameThread.start();
		} else if (this.running || this.stopRequested) {
		    Loader.queueEvent(-1, 4, this);
		} 
	}

	public final void pauseApp() {
		int now = (int)System.currentTimeMillis();
		if (this.pauseTime == -1) {
			this.pauseTime = now;
		}
		// A pause that comes before the thread runs, during quit, or while already stopped only
		// records the time; any other pause queues a type 2 stop event.
		if (this.stopRequested || this.starting || this.quitting) {
			return;
		}
		this.pausedByUser = true;
		Loader.queueEvent(-1, 2, this);
	}

	public final void destroyApp(boolean unconditional) {
		if (!this.quitting) {
			this.quitting = true;
			Utils.shutdown(Loader.controller);
		}
	}

	public void run() {
		Loader.canvas = new GameCanvas();
		
		Loader.needsRepaint = true;
		Display.getDisplay(this).setCurrent(Loader.canvas);
		this.starting = false;
		// Each pass sleeps about 10 ms, drains events, advances the clock unless stopped, repaints
		// and processes assigned entries.
		while (!this.quitting) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			synchronized (Loader.lock) {
				while (this.queueSize > 0 && !this.inputBusy) {
					int code;
					int type;
					synchronized (this.eventQueue) {
						// low 32 bits: code, high 32 bits: event type
						long value = this.eventQueue[0];
						code = (int)(value & 0xFFFFFFFFL);
						type = (int)(value >> 32);
						
						// The remaining events shift down one slot; with a single entry no shift
						// is needed because queueSize drops to zero.
						if (this.queueSize > 1) {
							for (int j = 0; j < 7; j++) {
								this.eventQueue[j] = this.eventQueue[j + 1];
							}
						}
						
						this.queueSize--;
					}

					switch (type) {
						case 0:
							int key = Utils.mapKey(code, Loader.canvas);
							// A press is ignored when its mapped key matches the value the
							// controller holds at index 1.
							if (Loader.getInt(1, Loader.controller) != key) {
								Utils.handleKey(key, false, Loader.controller);
							}
							break;
						case 1:
							Utils.handleKey(Utils.mapKey(code, Loader.canvas), true, Loader.controller);
							break;
						case 2:
							this.running = false;
							this.stopRequested = true;
							Entity game = (Entity)Loader.root.slots[1];
							if (Utils.getFlag(4, game) == 0) {
								Loader.setRedraw(true, Loader.currentScene());
								Utils.setPaused(true, game);
							}
							this.pausedByUser = true;
							break;
						case 4:
			                // Resetting lastTick makes every pass redraw for the next 2000 ms; if
			                // stopped, the game is also unpaused and restored, and initialized is
			                // set for GameCanvas.paint.
			                this.lastTick = (int)System.currentTimeMillis();
							this.drawPending = false;
							if (this.stopRequested) {
								Loader.setRedraw(true, Loader.currentScene());
								
								game = (Entity)Loader.root.slots[1];
								if (Utils.getFlag(4, game) != 0) {
									Loader.setRedraw(true, Loader.currentScene());
									Utils.setPaused(false, game);
								}
								
								Entity state = Utils.getConfig();
								
								Loader.restore(this.soundOn, state);
								try {Thread.sleep(1);} catch (InterruptedException e) {}
	
								this.stopRequested = false;
								this.initialized = true;
							}
							break;
						case 8:
							Entity scene = Loader.currentScene();
				            // The size is packed into the code, so 0x00F00129 gives x 240 and y
				            // 297.
				            int x = code >>> 16;
			                int y = code & 0xFFFF;
			                int[] layout = Loader.createLayout(x, y, ((int[]) Loader.screen.slots[1])[2]);
			                int[] offset = Utils.getOrigin((int[]) Loader.screen.slots[1]);
			                offset[0] = x;
			                offset[1] = y;
			                Loader.applyLayout(layout);
			                Loader.resize((short) x, (short) y, scene);
							break;
					}
				}
				this.inputBusy = false;
			}
			
			// hideNotify sets wasPaused, and once the canvas is shown again startApp is rerun here
			// on the game thread.
			if (this.wasPaused && Loader.canvas.isShown()) {
				this.wasPaused = false;
				this.startApp();
			}
			
			if (this.stopRequested) {
				continue;
			}
			
			int now = (int)System.currentTimeMillis();
			synchronized (Loader.lock) {
				GameCanvas canvas = Loader.canvas;
				// While paused, the time stays frozen at the moment of the pause.
				int timeMS = this.pauseTime == -1 ? ((int)System.currentTimeMillis() - this.startTime) : this.pauseTime - this.startTime;
			    Entity gameData = Loader.currentScene();
			    int diff = timeMS - canvas.frameTime;
			    int state = Loader.getInt(1, gameData);
			    int frames = Loader.getInt(0, gameData);
			    int buffered; 
			    // With a nonzero state, elapsed time builds up in slot 0, and past 150 ms a
			    // message is sent and the count resets; for example, 100 stored plus 60 elapsed
			    // gives 160, which triggers it. A stored Integer.MAX_VALUE sets -350 instead.
			    if (state != 0) {
			    	if (frames == Integer.MAX_VALUE) {
			    		buffered = -350;
			    	} else {
			    		buffered = diff + frames;
			    		if (buffered > 150) {
			    			Utils.sendMessage((Entity)gameData.slots[6], -119, Utils.lookup(state, gameData), (Entity)gameData.slots[6]);
			    			buffered = 0;
			    		}
			    	}
			    } else {
			    	buffered = frames;
			    }
			    Utils.setInt(0, buffered, gameData);
			    Loader.update(timeMS, diff, (Entity)gameData.slots[8]);
			    canvas.frameTime = timeMS;
				Loader.needsRepaint = true;
			}
			
			if (this.quitting) {
				break;
			}
			
			if (now - this.lastTick < 2000) {
			    Loader.needsRepaint = true;
			    Loader.setRedraw(true, Loader.currentScene());
			}
			
			if (Loader.needsRepaint && Utils.getFlag(5, Loader.currentScene())!= 0) {
			    Loader.canvas.repaint();
			    try {
			    	Loader.canvas.serviceRepaints();
			    } catch (Exception e) {
			    }
			}

			synchronized (Loader.lock) {
				Vector assigned = (Vector)Loader.root.slots[4];
				// Entries are processed from the front: a finished entry is removed and the next
				// one is tried, while an unfinished one ends the loop until the next pass.
				while (!assigned.isEmpty()) {
					Entity entry = (Entity) assigned.elementAt(0);
					Utils.process(entry);
					if (Utils.isDone(entry)) {
						assigned.removeElement(entry);
						continue;
					}
					break;
				}
			}
		}
	}

}
