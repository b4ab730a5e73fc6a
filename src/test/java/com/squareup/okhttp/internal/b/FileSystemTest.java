/*
 * Checks, inside temporary folders, the file operations reached through a.SYSTEM: writing,
 * appending and reading text with Okio, size and existence, deleting, renaming over an existing
 * file, and emptying a folder tree. write() and read() each close their buffered stream, so the
 * data is flushed and the handle released before the next step.
 */
package com.squareup.okhttp.internal.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class FileSystemTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final a fileSystem = a.SYSTEM;

    private static void write(Sink sink, String text) throws IOException {
        // Closing the buffered sink flushes it and closes the sink under it, so the file holds all
        // the text once write returns.
        try (BufferedSink buffered = Okio.buffer(sink)) {
            buffered.writeUtf8(text);
        }
    }

    private String read(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(fileSystem.source(file))) {
            return source.readUtf8();
        }
    }

    @Test
    public void writesAppendsReadsAndDeletesMakingMissingFolders() throws IOException {
        // The cache folder doesn't exist yet, so the test needs sink to create it; logs/ likewise
        // needs appendingSink to create it.
        File file = new File(folder.getRoot(), "cache/journal");
        write(fileSystem.sink(file), "hello");
        write(fileSystem.appendingSink(file), " world");
        assertEquals("hello world", read(file));
        assertTrue(fileSystem.exists(file));
        // 11 is the UTF-8 byte length of "hello world".
        assertEquals(11, fileSystem.size(file));

        File log = new File(folder.getRoot(), "logs/today");
        write(fileSystem.appendingSink(log), "one");
        assertEquals("one", read(log));

        fileSystem.delete(file);
        assertFalse(fileSystem.exists(file));
        // Deleting the file again, now missing, must not throw.
        fileSystem.delete(file);
    }

    @Test
    public void renameReplacesTheTarget() throws IOException {
        File from = folder.newFile("from");
        File to = folder.newFile("to");
        write(fileSystem.sink(from), "new");
        write(fileSystem.sink(to), "old");
        fileSystem.rename(from, to);
        assertFalse(from.exists());
        assertEquals("new", read(to));
    }

    @Test
    public void deleteContentsEmptiesANestedTreeButNotAFile() throws IOException {
        File root = folder.newFolder("root");
        write(fileSystem.sink(new File(root, "a/b/c")), "c");
        write(fileSystem.sink(new File(root, "d")), "d");
        fileSystem.deleteContents(root);
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        try {
            // A plain file must make deleteContents throw IOException; fail() catches the case
            // where it returns instead.
            fileSystem.deleteContents(folder.newFile("plain"));
            fail();
        } catch (IOException expected) {
        }
    }
}
