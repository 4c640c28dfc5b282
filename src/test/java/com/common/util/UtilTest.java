package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.common.util.FileManager.ERRORCODE;
import com.common.util.FileManager.FILEACCESSMODE;
import com.wellara.user.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** A note written, added to, copied and read back on the external storage, then its folder removed. */
	@Test
	public void fileManagerKeepsANote() {
		String dir = Environment.getExternalStorageDirectory() + "/notes", note = dir + "/a.txt", copy = dir + "/b.txt";
		assertEquals(ERRORCODE.OK, FileManager.checkCreateDir(dir));
		assertEquals(ERRORCODE.OK, FileManager.saveTextFile("心里有点难过", note, "GBK"));
		assertEquals(ERRORCODE.OK, FileManager.appendTextFile("，想找人说说。", note, "GBK"));
		assertEquals(ERRORCODE.OK, FileManager.saveBinaryFile(copy, FileManager.loadBinaryFile(note)));
		String[] text = new String[1];
		assertEquals(ERRORCODE.OK, FileManager.loadTextFile(text, copy, "GBK"));
		assertEquals("心里有点难过，想找人说说。", text[0]);
		assertEquals(26, FileManager.getFileSize(dir, "b.txt"));
		assertEquals(52, FileManager.getDirSize(dir));
		assertEquals(ERRORCODE.OK, FileManager.deleteFile(note));
		assertFalse(FileManager.isFileExist(note));
		assertTrue(FileManager.removeDirectory(dir));
		assertFalse(FileManager.isFileExist(dir));
	}

	@Test
	public void securityGivesTheTextBack() {
		String secret = Security.encrypt("我的密码 pw123");
		assertNotEquals("我的密码 pw123", secret);
		assertEquals("我的密码 pw123", Security.decrypt(secret));
	}

	/** The first view turns out, then the second turns in and is shown; the listener hears the end. */
	@Test
	public void rotationTurnsToTheNextView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		View first = new View(activity), second = new View(activity);
		frame.addView(first, 200, 200);
		frame.addView(second, 200, 200);
		activity.setContentView(frame);
		List<Boolean> ends = new ArrayList<>();
		ShadowChoreographer.setPaused(true);
		Rotation3DUtil rotation = new Rotation3DUtil();
		rotation.setM3DListenr(ends::add);
		rotation.setup(first, second);
		assertEquals(second, rotation.slideNext());
		frames(150);
		assertEquals(View.INVISIBLE, second.getVisibility());
		frames(375);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals("[]", ends.toString());
		frames(375);
		assertEquals("[false]", ends.toString());
	}

	/** Runs the main looper frame by frame, its clock going, for the given time. */
	private static void frames(int ms) {
		for (int i = 0; i < ms; i += 15) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
		}
	}

	/** An object, a list and a map kept in files, read back again and again, leave no file open; a map's last key can go. */
	@Test
	public void fileManagerClosesItsFilesAndDropsAMapsLastKey() throws IOException {
		String dir = Environment.getExternalStorageDirectory() + "/store", map = dir + "/map";
		assertEquals(ERRORCODE.OK, FileManager.checkCreateDir(dir));
		assertEquals(ERRORCODE.OK, FileManager.saveTextFile("心里话", dir + "/note", "UTF-8"));
		Map<String, Object> nick = new HashMap<>();
		nick.put("昵称", "小明");
		assertEquals(ERRORCODE.OK, FileManager.accessMap(nick, map, FILEACCESSMODE.SAVE));
		String[] text = new String[1];
		for (int i = 0; i < 10; i++) {
			assertEquals(ERRORCODE.OK, FileManager.loadTextFile(text, dir + "/note", "UTF-8"));
			assertEquals(ERRORCODE.OK, FileManager.saveObject("第" + i + "次", dir + "/object"));
			assertEquals("第" + i + "次", FileManager.loadObject(dir + "/object"));
			assertEquals(ERRORCODE.OK, FileManager.accessListObject(dir + "/list", i, FILEACCESSMODE.ADD));
			assertEquals("小明", FileManager.getMapObject(map, "昵称"));
		}
		assertEquals(0, openFilesIn(dir));
		assertEquals(ERRORCODE.OK, FileManager.accessMapObject(map, "昵称", null, FILEACCESSMODE.DELETE));
		assertNull(FileManager.getMapObject(map, "昵称"));
	}

	/** How many of this process's open files lie in the folder. */
	private static long openFilesIn(String dir) throws IOException {
		try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
			return open.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).startsWith(dir);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	/** The city list read through a Reader gives the same text as read as bytes: no padding after its last city. */
	@Test
	public void fileManagerReadsARawResourceAsCharacters() {
		assertEquals(FileManager.getResourceString(RuntimeEnvironment.getApplication(), R.raw.citylist, "UTF-8"),
				FileManager.getResourceStringReader(RuntimeEnvironment.getApplication(), R.raw.citylist, "UTF-8"));
	}
}
