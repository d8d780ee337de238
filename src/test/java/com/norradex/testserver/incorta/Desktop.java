package com.norradex.testserver.incorta;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A real window for the tests: a row of generated tiles that records what the mouse and the keys
 * do to it, above a text field.
 */
class Desktop extends JFrame {
	static final int TILE = 60;
	/**
	 * Six tiles side by side, 360 by 60 pixels.
	 */
	final BufferedImage picture = new BufferedImage(6 * TILE, TILE, BufferedImage.TYPE_INT_RGB);
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final JTextField field = new JTextField();
	final JPanel panel = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			g.drawImage(picture, 0, 0, null);
		}
	};

	Desktop(long seed, int x, int y) throws Exception {
		// The same seed gives the same tiles, so a crop matches its window; random pixels make
		// each tile unlike the others and unlike tiles of other seeds.
		Random random = new Random(seed);
		for (int px = 0; px < picture.getWidth(); px++) {
			for (int py = 0; py < picture.getHeight(); py++) {
				// 0x1000000 covers every 24-bit RGB value.
				picture.setRGB(px, py, random.nextInt(0x1000000));
			}
		}
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Tests match this text exactly: "press <button> <tile> <click count>", so "press
				// 3 2 1" is one right press on tile 2.
				events.add("press " + e.getButton() + " " + tile(e) + " " + e.getClickCount());
				// the last tile goes blank when pressed, so a WHILE on it ends
				if (tile(e) == 5) {
					picture.getGraphics().fillRect(5 * TILE, 0, TILE, TILE);
					panel.repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				events.add("release " + e.getButton() + " " + tile(e));
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				events.add("move " + tile(e));
			}
		};
		panel.addMouseListener(mouse);
		panel.addMouseMotionListener(mouse);
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				events.add("key " + KeyEvent.getKeyText(e.getKeyCode()));
			}
		});
		// Sized to the picture so the panel holds exactly the six tiles and tile 0 starts at its
		// origin.
		panel.setPreferredSize(new Dimension(picture.getWidth(), picture.getHeight()));
		// Builds the window on the event thread and returns only once it has been shown.
		SwingUtilities.invokeAndWait(() -> {
			setUndecorated(true);
			add(panel, BorderLayout.NORTH);
			add(field, BorderLayout.SOUTH);
			pack();
			setLocation(x, y);
			setVisible(true);
			toFront();
		});
		// waitForIdle drains pending events; the sleep gives the window time to appear before a
		// test searches the screen for it.
		new Robot().waitForIdle();
		Thread.sleep(700);
	}

	static int tile(MouseEvent e) {
		// x 0 to 59 is tile 0, x 300 to 359 is tile 5.
		return e.getX() / TILE;
	}

	/** Writes tile n as a PNG into the folder, making it. */
	File crop(int n, File folder, String name) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		// Tile n spans x from n*60 to n*60+59.
		ImageIO.write(picture.getSubimage(n * TILE, 0, TILE, TILE), "png", file);
		return file;
	}

	/** Writes tile 0 of a window that is shown only for that, so the image is on no screen. */
	static File offScreenTile(long seed, File folder, String name) throws Exception {
		// Opened at 40,500 apart from the test windows at 40,300, and disposed right after
		// cropping, so its tile is on no screen when searched.
		Desktop other = new Desktop(seed, 40, 500);
		File file = other.crop(0, folder, name);
		other.dispose();
		return file;
	}

	Point center(int n) {
		Point origin = panel.getLocationOnScreen();
		// For a panel at 40,300, tile 2's center is 190,330.
		return new Point(origin.x + n * TILE + TILE / 2, origin.y + TILE / 2);
	}

	boolean saw(String event) {
		return events.contains(event);
	}

	long count(String eventStart) {
		// Streaming a synchronized list needs its lock, as the event thread may add events
		// meanwhile.
		synchronized (events) {
			return events.stream().filter(e -> e.startsWith(eventStart)).count();
		}
	}

	/** A fresh suite folder under resources/suites at the start location. */
	static File suite(String name) throws IOException {
		File folder = new File(TextFiles.getStartLocation() + "resources/suites/" + name);
		if (folder.exists()) {
			// Reverse order deletes files before the folders that hold them.
			Files.walk(folder.toPath()).sorted(Collections.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		folder.mkdirs();
		return folder;
	}

	/**
	 * A fresh suite whose first step switches highlighting off: under Xvfb the highlight is an
	 * opaque window, and a click that comes while it is up lands on it.
	 */
	static File quietSuite(String name) throws IOException {
		File folder = suite(name);
		new File(folder, "0/highlight-off").mkdirs();
		return folder;
	}

	/** Writes lines into a text file, making its folder. */
	static File text(File folder, String name, String... lines) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), List.of(lines));
		return file;
	}
}
