/*
 * Caches ImageIcon objects in three static SoftHashMap caches: one keyed by URL text, one by file
 * name, and one by the (image, width, height) triple of a scaled image. Each lookup checks its
 * cache, builds the icon on a miss, and stores it. getGaiaIcon turns an icon name into a classpath
 * resource URL and reuses the URL cache. getEmptyIcon builds an icon that paints nothing.
 */
package ru.telbeza.core.foundation.service.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.toolkit.collections.cache.SoftHashMap;

public class ImageIconService {

    /**
     * These maps are shared by every caller. The get methods synchronize on the class while they
     * read and fill them.
     */
    private static CacheMap<String> CACHE_URL = new CacheMap<String>();
    private static CacheMap<String> CACHE_PATH = new CacheMap<String>();
    private static CacheMap<ImageScaleInfo> CACHE_SCALED = new CacheMap<ImageScaleInfo>();

    /**
     * A null URL returns null and caches nothing; getGaiaIcon relies on this to report a missing
     * resource. Keying by toExternalForm() makes URLs with identical text share one icon.
     */
    public static synchronized ImageIcon get(URL url_) {
        if (url_ == null) {
            return null;
        }

        ImageIcon img = CACHE_URL.getIcon(url_.toExternalForm());

        if (img != null) {
            return img;
        }

        img = new ImageIcon(url_);

        CACHE_URL.putIcon(url_.toExternalForm(), img);

        return img;
    }

    /**
     * Each size of the same Image gets its own entry: 16x16 and 32x32 give two cached icons. A
     * different Image object never hits another object's entry, because ImageScaleInfo compares
     * images by reference.
     */
    public static ImageIcon getScaled(Image image, int width, int height) {
        ImageScaleInfo key = new ImageScaleInfo(image, width, height);
        ImageIcon img = CACHE_SCALED.getIcon(key);

        if (img != null) {
            return img;
        }
        img = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));

        CACHE_SCALED.putIcon(key, img);

        return img;
    }

    public static synchronized ImageIcon get(String name_) {
        ImageIcon img = CACHE_PATH.getIcon(name_);
        if (img != null) {
            return img;
        }
        // The icon is cached whatever its load status, since nothing here checks it.
        img = new ImageIcon(name_);

        CACHE_PATH.putIcon(name_, img);

        return img;
    }

    /**
     * 
     * @param name_
     *            name of the icon that is located in
     *            ru.telbeza.core.icons.
     * @return the cached icon, or null if the resource is not found
     */
    public static synchronized ImageIcon getGaiaIcon(String name_) {
        // The path is resolved from the class loader root. getResource gives null for an absent
        // name, and get(URL) passes that null on.
        URL img = ImageIconService.class.getClassLoader().getResource("ru/telbeza/core/icons/" + name_);
        return get(img);
    }

    private static class CacheMap<K>
        extends SoftHashMap<K, ImageIcon> {

        CacheMap() {
            super(0);
        }

        ImageIcon getIcon(K key_) {
            return this.get(key_);
        }

        void putIcon(K key_, ImageIcon img_) {
            this.put(key_, img_);
        }

    }

    private static class ImageScaleInfo {
        Image image;
        int width;
        int height;

        ImageScaleInfo(Image image_, int width_, int height_) {
            image = image_;
            width = width_;
            height = height_;
        }

        /**
         * Hashes height, the image's hash and width with prime 31. Equal keys share the same Image
         * instance, so their hashes match.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + height;
            result = prime * result + ((image == null) ? 0 : image.hashCode());
            result = prime * result + width;
            return result;
        }

        /**
         * Keys are equal only when width and height match and both refer to the same Image
         * instance.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ImageScaleInfo other = (ImageScaleInfo) obj;
            if (width != other.width || height != other.height) {
                return false;
            }
            if (image == other.image) {// if images equal by reference
                return true;
            }
            return false;
        }
    }

    /**
     * Each call returns a new uncached icon that reports the given size and paints nothing, so it
     * only takes up space.
     */
    public static Icon getEmptyIcon(final int width, final int height) {
        return new Icon() {
            public int getIconHeight() {
                return height;
            }

            public int getIconWidth() {
                return width;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
            }
        };
    }

}
