package indra.cilantrum.util.io;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.util.Logger;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.Dimension;

/**
 * Saves screenshots as .jpg files scaled down to fit the report's maximum size.
 */
public class IOImage {

    private static Logger logger = new Logger(IOImage.class.getSimpleName());

    /**
     * Stores image and resizes.
     *
     * @param path
     * @param image
     * @param name
     */
    public static synchronized void storeImage(String path, File image, String name) {
        try {
            // The path and name are concatenated directly, so the path needs a trailing separator.
            // The unscaled copy stays on disk if reading or resizing fails later.
            FileUtils.copyFile(image, new File(path + name + ".jpg"));
            // ImageIO.read gives null for formats it cannot decode. The resize then fails and is
            // caught by the generic handler below.
            BufferedImage original = ImageIO.read(image);
            Dimension boundaries = new Dimension(Cilantrum.GlobalsReport.SCREENSHOT_MAX_WIDTH,
                    Cilantrum.GlobalsReport.SCREENSHOT_MAX_HEIGHT);
            BufferedImage resized = resizeImage(original, boundaries);
            // The scaled image overwrites the copy at the same file name.
            ImageIO.write(resized, "jpg", new File(path + name + ".jpg"));
        } catch (IOException e) {
            // Failures are only printed or logged, so callers are never told about them.
            e.printStackTrace();
        } catch (Exception e) {
            logger.error("It was unable to store the image. Make sure 'angular_path' is set correctly in report properties file.");
        }
    }

    /**
     * Resize image.
     *
     * @param imgOriginal
     * @param boundary
     * @return BufferedImage
     */
    private static BufferedImage resizeImage(BufferedImage imgOriginal, Dimension boundary) {
        // Get original size
        Dimension dimOriginal = new Dimension(imgOriginal.getWidth(), imgOriginal.getHeight());
        // Calculate proportions for new image size
        Dimension dimResized = getScaledDimension(dimOriginal, boundary);
        // Create new image
        BufferedImage resizedImage = new BufferedImage(dimResized.width, dimResized.height, BufferedImage.TYPE_INT_RGB);
        // Resize image
        Graphics2D g = resizedImage.createGraphics();
        // Speed is preferred over quality. The RGB target drops any alpha channel, which JPEG
        // cannot store.
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        // The scale factors are new size over old size, so 1920 wide into 960 gives 0.5.
        AffineTransform scaleTransform = AffineTransform.getScaleInstance((double) dimResized.getWidth()
                / imgOriginal.getWidth(null), (double) dimResized.getHeight() / imgOriginal.getHeight(null));
        g.drawImage(imgOriginal, scaleTransform, null);
        g.dispose();
        return resizedImage;
    }

    /**
     * Proportion of image.
     *
     * @param imgSize
     * @param boundary
     * @return Dimension
     */
    private static Dimension getScaledDimension(Dimension imgSize, Dimension boundary) {
        // Images are only scaled down, and smaller ones keep their size. With a 800x600 bound,
        // 1000x1500 first becomes 800x1200 and then 400x600. Integer division truncates the
        // results.
        int original_width = imgSize.width;
        int original_height = imgSize.height;
        int bound_width = boundary.width;
        int bound_height = boundary.height;
        int new_width = original_width;
        int new_height = original_height;

        // first check if we need to scale width
        if (original_width > bound_width) {
            // scale width to fit
            new_width = bound_width;
            // scale height to maintain aspect ratio
            new_height = (new_width * original_height) / original_width;
        }

        // then check if we need to scale even with the new height
        if (new_height > bound_height) {
            // scale height to fit instead
            new_height = bound_height;
            // scale width to maintain aspect ratio
            new_width = (new_height * original_width) / original_height;
        }

        return new Dimension(new_width, new_height);
    }
}
