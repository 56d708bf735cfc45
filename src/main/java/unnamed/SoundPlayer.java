/*
 * Loads named sounds from "sounds/" in the first format that opens, either as prefetched Players
 * or as raw bytes. play either starts a sound at once or, when a worker thread exists, leaves the
 * latest request in pendingIndex and pendingLoops, which run() polls every 10 ms. All state is
 * static, so every instance shares one current Player. release stops playback, closes the players,
 * clears the tables and stops the worker.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import phone.Midlet;

public final class SoundPlayer implements Runnable
{
	public static boolean ready = false;
	private static boolean usePlayers = false;
	private static boolean rewindOnStart = false;
	private static boolean stopFirst = false;
	private static boolean threadRunning = false;
	private static Thread worker = null;
	private static Player[] players = null;
	private static byte[][] dataBuffers = null;
	private static byte[] formatIndex = null;
	private static Player current = null;
	private static int loadedIndex = -1;
	/**
	 * A value of -1 means no request is waiting.
	 */
	private static int pendingIndex = -1;
	private static int pendingLoops = 1;
	private static final String[] mimeTypes = new String[]
	{
		"audio/midi", "audio/amr", "audio/mmf", "audio/x-wav", "audio/mp3"
	};
	private static final String[] fileExtensions = new String[]
	{
		".mid", ".amr", ".mmf", ".wav", ".mp3"
	};
	/**
	 * This is passed to VolumeControl.setLevel, which uses a 0 to 100 scale.
	 */
	private static int volumeLevel = 60;

	public SoundPlayer()
	{
		ready = false;
	}

	public final void loadSounds(String[] names, boolean cachePlayers, int threadPriority, boolean rewind, boolean stopBefore)
	{
		System.gc();
		usePlayers = cachePlayers;
		rewindOnStart = rewind;
		stopFirst = stopBefore;
		if (cachePlayers)
		{
			// With cached players, each sound keeps a prefetched Player; otherwise only its bytes
			// and format index are kept, and a Player is built when the sound plays.
			players = new Player[names.length];
		}
		else
		{
			dataBuffers = new byte[names.length][];
			formatIndex = new byte[names.length];
		}
		for (int i = 0; i < names.length; i++)
		{
			if (cachePlayers)
			{
				players[i] = null;
			}
			else
			{
				dataBuffers[i] = null;
			}
			boolean loaded = false;
			// try each known format until one of the resources loads
			for (int j = 0; j < fileExtensions.length && !loaded; j++)
			{
				if (cachePlayers)
				{
					try
					{
						players[i] = Manager.createPlayer(Midlet.openResource("sounds/" + names[i] + fileExtensions[j]), mimeTypes[j]);
						players[i].realize();
						players[i].prefetch();
						loaded = true;
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					InputStream in = null;
					ByteArrayOutputStream buffer = null;
					try
					{
						in = Midlet.openResource("sounds/" + names[i] + fileExtensions[j]);
						if (in != null)
						{
							buffer = new ByteArrayOutputStream();
							int byteValue;
							// Reads one byte at a time until end of stream; the whole file ends up
							// in memory.
							while ((byteValue = in.read()) != -1)
							{
								buffer.write(byteValue);
							}
							dataBuffers[i] = buffer.toByteArray();
							// Records which entry of mimeTypes to use when a Player is later built
							// from these bytes.
							formatIndex[i] = (byte) j;
							loaded = true;
						}
					}
					catch (Exception e)
					{
					}
					finally
					{
						try
						{
							if (buffer != null)
							{
								buffer.close();
							}
							if (in != null)
							{
								in.close();
							}
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
		}
		// A priority of -1 means no worker thread, so play starts sounds on the caller's thread.
		if (threadPriority != -1)
		{
			threadRunning = true;
			worker = new Thread(this);
			worker.setPriority(threadPriority);
			worker.start();
		}
		ready = true;
	}

	public final void run()
	{
		while (threadRunning)
		{
			// A request made before the worker takes the previous one overwrites it, so only the
			// latest survives.
			if (pendingIndex != -1)
			{
				int soundIndex;
				int repeatCount;
				// take the request: play may store the next one while this one starts
				synchronized (this)
				{
					soundIndex = pendingIndex;
					repeatCount = pendingLoops;
					pendingIndex = -1;
				}
				startPlayer(soundIndex, repeatCount);
			}
			try
			{
				Thread.yield();
				Thread.sleep(10L);
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void play(int soundIndex, int repeatCount)
	{
		// A repeat count of -1, which loops forever in MMAPI, marks music and is gated by musicOn;
		// any other count is a sound gated by soundOn.
		if ((!ready) || ((!Config.soundOn) && (repeatCount != -1)) || ((!Config.musicOn) && (repeatCount == -1)))
		{
			return;
		}
		if (threadRunning)
		{
			synchronized (this)
			{
				pendingIndex = soundIndex;
				pendingLoops = repeatCount;
			}
		}
		else
		{
			startPlayer(soundIndex, repeatCount);
		}
	}

	private void startPlayer(int soundIndex, int repeatCount)
	{
		// With stopFirst, a new sound stops the current one; without it, a request made while
		// something plays is dropped.
		if (stopFirst)
		{
			stopPlayback();
		}
		else if (isPlaying())
		{
			return;
		}
		if (usePlayers)
		{
			// If no format loaded for this index, players[soundIndex] is null and nothing starts.
			current = players[soundIndex];
		}
		else if (dataBuffers[soundIndex] != null)
		{
			try
			{
				// A Player built for the same buffer last time is reused rather than rebuilt.
				if (loadedIndex != soundIndex)
				{
					if (current != null)
					{
						current.close();
					}
					current = Manager.createPlayer(new ByteArrayInputStream(dataBuffers[soundIndex]), mimeTypes[formatIndex[soundIndex]]);
					current.realize();
					current.prefetch();
					loadedIndex = soundIndex;
				}
			}
			catch (Exception e)
			{
				// Resetting loadedIndex makes the next request for this sound try to rebuild the
				// Player.
				loadedIndex = -1;
			}
		}
		else
		{
			if (current != null)
			{
				current.close();
			}
			current = null;
			loadedIndex = -1;
		}
		if (current != null)
		{
			try
			{
				try
				{
					// A loop count of 1 is the default, so it is not set.
					if (repeatCount != 1)
					{
						current.setLoopCount(repeatCount);
					}
					if (rewindOnStart)
					{
						current.setMediaTime(0L);
					}
				}
				catch (Exception ex)
				{
				}
				if (Config.volumeControl)
				{
					try
					{
						VolumeControl vol = null;
						vol = (VolumeControl) current.getControl("VolumeControl");
						if (vol != null)
						{
							vol.setLevel(volumeLevel);
						}
					}
					catch (Exception ex)
					{
					}
				}
				current.start();
			}
			catch (Exception e)
			{
			}
		}
	}

	public static boolean isPlaying()
	{
		return (current != null) && (current.getState() == Player.STARTED);
	}

	public final void stopPlayback()
	{
		if (isPlaying())
		try
		{
			current.stop();
			long start = System.currentTimeMillis();
			// Busy-waits up to Config.stopWait milliseconds for the player to leave the STARTED
			// state.
			while (current.getState() == Player.STARTED && System.currentTimeMillis() - start <= Config.stopWait)
			{
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void release()
	{
		if (!ready)
		{
			return;
		}
		stopPlayback();
		if (current != null)
		{
			current.close();
			current = null;
		}
		for (int i = 0; players != null && i < players.length; i++)
		{
			if (players[i] != null)
			{
				players[i].close();
			}
		}
		players = null;
		dataBuffers = null;
		formatIndex = null;
		pendingIndex = -1;
		loadedIndex = -1;
		pendingLoops = 1;
		if (threadRunning)
		{
			// The worker loop exits within about one 10 ms sleep after this flag clears, so join
			// returns soon after.
			threadRunning = false;
			try
			{
				worker.join();
			}
			catch (Exception e)
			{
			}
			worker = null;
		}
		System.gc();
	}
}
