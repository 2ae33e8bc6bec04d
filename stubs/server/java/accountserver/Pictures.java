package accountserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Part of the account-server stand-in (see AccountServer): draws its challenge pictures with
 * java.awt in headless mode. Text is drawn with a small built-in 5x7 dot font, so no system font
 * is needed.
 */
final class Pictures {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Characters a captcha is made of; 0/O, 1/I and the like are left out. */
    static final String CAPTCHA_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final int BG_WIDTH = 320;
    static final int BG_HEIGHT = 160;
    static final int PIECE = 48;
    static final int TARGET_RADIUS = 18;

    private static final Map<Character, String> GLYPHS = new HashMap<>();

    static {
        String[] g = {
                "A.###.#...##...#######...##...##...#",
                "B####.#...##...#####.#...##...#####.",
                "C.###.#...##....#....#....#...#.###.",
                "D####.#...##...##...##...##...#####.",
                "E######....#....####.#....#....#####",
                "F######....#....####.#....#....#....",
                "G.###.#...##....#.####...##...#.####",
                "H#...##...##...#######...##...##...#",
                "J..###...#....#....#....#.#..#..##..",
                "K#...##..#.#.#..##...#.#..#..#.#...#",
                "L#....#....#....#....#....#....#####",
                "M#...###.###.#.##.#.##...##...##...#",
                "N#...##...###..##.#.##..###...##...#",
                "P####.#...##...#####.#....#....#....",
                "Q.###.#...##...##...##.#.##..#..##.#",
                "R####.#...##...#####.#.#..#..#.#...#",
                "S.#####....#.....###.....#....#####.",
                "T#####..#....#....#....#....#....#..",
                "U#...##...##...##...##...##...#.###.",
                "V#...##...##...##...##...#.#.#...#..",
                "W#...##...##...##.#.##.#.##.#.#.#.#.",
                "X#...##...#.#.#...#...#.#.#...##...#",
                "Y#...##...#.#.#...#....#....#....#..",
                "Z#####....#...#...#...#...#....#####",
                "2.###.#...#....#...#...#...#...#####",
                "3#####...#...#.....#.....##...#.###.",
                "4...#...##..#.#.#..#.#####...#....#.",
                "5######....####.....#....##...#.###.",
                "6..##..#...#....####.#...##...#.###.",
                "7#####....#...#...#...#....#....#...",
                "8.###.#...##...#.###.#...##...#.###.",
                "9.###.#...##...#.####....#...#..##..",
        };
        for (String s : g) {
            GLYPHS.put(s.charAt(0), s.substring(1));
        }
    }

    private Pictures() {
    }

    /** A random picture of soft shapes over a gradient, the ground of both challenge kinds. */
    static BufferedImage background(Random random) {
        BufferedImage img = new BufferedImage(BG_WIDTH, BG_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color a = new Color(80 + random.nextInt(120), 80 + random.nextInt(120), 80 + random.nextInt(120));
        Color b = new Color(80 + random.nextInt(120), 80 + random.nextInt(120), 80 + random.nextInt(120));
        g.setPaint(new java.awt.GradientPaint(0, 0, a, BG_WIDTH, BG_HEIGHT, b));
        g.fillRect(0, 0, BG_WIDTH, BG_HEIGHT);
        for (int i = 0; i < 14; i++) {
            g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256), 90));
            int w = 20 + random.nextInt(70);
            int h = 20 + random.nextInt(70);
            int x = random.nextInt(BG_WIDTH) - w / 2;
            int y = random.nextInt(BG_HEIGHT) - h / 2;
            if (random.nextBoolean()) {
                g.fillOval(x, y, w, h);
            } else {
                g.fillRect(x, y, w, h);
            }
        }
        g.dispose();
        return img;
    }

    /** The piece at (x, y) of the picture, with a white edge. */
    static BufferedImage piece(BufferedImage bg, int x, int y) {
        BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = piece.createGraphics();
        g.drawImage(bg.getSubimage(x, y, PIECE, PIECE), 0, 0, null);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(2f));
        g.drawRect(1, 1, PIECE - 2, PIECE - 2);
        g.dispose();
        return piece;
    }

    /** Darkens the square where the piece belongs and outlines it. */
    static void cutHole(BufferedImage bg, int x, int y) {
        Graphics2D g = bg.createGraphics();
        g.setColor(new Color(0, 0, 0, 150));
        g.fillRect(x, y, PIECE, PIECE);
        g.setColor(new Color(255, 255, 255, 200));
        g.setStroke(new BasicStroke(2f));
        g.drawRect(x + 1, y + 1, PIECE - 2, PIECE - 2);
        g.dispose();
    }

    /**
     * Draws filled squares as distractors and one marked spot (a ring with a dot) centred at
     * (cx, cy), the place to tap.
     */
    static void drawTarget(BufferedImage bg, int cx, int cy, Random random) {
        Graphics2D g = bg.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < 4; i++) {
            int x = random.nextInt(BG_WIDTH - 30);
            int y = random.nextInt(BG_HEIGHT - 30);
            if (Math.hypot(x + 13 - cx, y + 13 - cy) < TARGET_RADIUS * 3) {
                continue;
            }
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.fillRect(x, y, 26, 26);
        }
        int r = TARGET_RADIUS;
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(5f));
        g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        g.setColor(new Color(220, 30, 30));
        g.setStroke(new BasicStroke(3f));
        g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        g.fillOval(cx - 5, cy - 5, 10, 10);
        g.dispose();
    }

    /** The captcha text drawn with the dot font, each character turned a little, over noise. */
    static BufferedImage captcha(String text, Random random) {
        int scale = 4;
        int width = 20 + text.length() * 28;
        int height = 48;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 238, 242));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 120; i++) {
            g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            g.fillRect(random.nextInt(width), random.nextInt(height), 1, 1);
        }
        for (int i = 0; i < text.length(); i++) {
            String glyph = GLYPHS.get(text.charAt(i));
            AffineTransform saved = g.getTransform();
            int x0 = 12 + i * 28;
            int y0 = 10 + random.nextInt(6) - 3;
            g.rotate((random.nextDouble() - 0.5) * 0.5, x0 + 10, y0 + 14);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph.charAt(row * 5 + col) == '#') {
                        g.fillRect(x0 + col * scale, y0 + row * scale, scale, scale);
                    }
                }
            }
            g.setTransform(saved);
        }
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 3; i++) {
            g.setColor(new Color(random.nextInt(180), random.nextInt(180), random.nextInt(180)));
            g.drawLine(0, random.nextInt(height), width, random.nextInt(height));
        }
        g.dispose();
        return img;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
