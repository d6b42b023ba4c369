/*
 * Converts report objects to and from pretty-printed JSON files with one shared Gson. All three
 * methods are static and synchronized, so calls from different threads run one at a time.
 */
package indra.cilantrum.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.reflect.TypeLiteral;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads and writes the report's json files in UTF-8. A missing file reads as an empty list, and
 * writing creates the missing folders.
 */
public class IOJson {

    private static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static synchronized <T> T jsonToObject(String path, TypeLiteral<T> type) throws IOException {
        File file = new File(path);
        // A missing file parses "[]", so the requested type must accept a JSON array.
        if (!file.exists())
            return gson.fromJson("[]", type.getType());

        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type.getType());
        }
    }

    public static synchronized void listToJsonArray(String path, List<?> list) throws IOException {
        // Delegates to objectToJson, and a list is written as a JSON array.
        objectToJson(path, list);
    }

    public static synchronized void objectToJson(String path, Object object) throws IOException {
        // Made absolute first so that getParentFile is not null even for a bare name such as
        // "sumary.json".
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();

        // FileOutputStream truncates an existing file, so each write replaces the whole file.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(object, writer);
        }
    }
}
