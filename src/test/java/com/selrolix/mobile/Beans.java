package com.selrolix.mobile;

import com.selrolix.mobile.busi.PriceListItemBusi;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import timber.log.Timber;

/**
 * The singleton beans (the `_` classes' instance_) and the log trees each application plants outlive
 * a Robolectric test: reset() forgets them, so a test's beans are built on its own application and
 * its own database.
 */
public final class Beans {

    public static void reset() throws Exception {
        Timber.uprootAll();
        // the price lists' download state is kept per process, beside the database it mirrors
        Field downloads = PriceListItemBusi.class.getDeclaredField("sDownloadStatus");
        downloads.setAccessible(true);
        ((Map<?, ?>) downloads.get(null)).clear();
        Path classes = Paths.get(Beans.class.getClassLoader().getResource("com/selrolix/mobile/R.class").toURI()).getParent();
        List<Path> beans;
        try (Stream<Path> files = Files.walk(classes)) {
            beans = files.filter(p -> p.toString().endsWith("_.class")).collect(Collectors.toList());
        }
        for (Path bean : beans) {
            String name = "com.selrolix.mobile." + classes.relativize(bean).toString()
                    .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            for (Field field : Class.forName(name, false, Beans.class.getClassLoader()).getDeclaredFields()) {
                if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
