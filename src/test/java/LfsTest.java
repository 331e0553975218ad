/*
 * Runs the module end to end on the Unix branch, so these tests need bash and the commands it
 * calls, including GNU stat. Each chunk runs in fresh standard globals after `require 'lfs'`, with
 * files prepared in a per-test temporary folder and results compared as Lua return values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

/** The module's jobs on Unix, through `require "lfs"` on real LuaJ globals. */
class LfsTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards.
     */
    @TempDir
    Path base;

    /** Runs the chunk after `local lfs = require "lfs"`, with the temporary folder in `base`. */
    Varargs run(String chunk) {
        // New globals for each run, so a `chdir` or replaced `dofile` from one chunk never leaks
        // into the next.
        Globals globals = JsePlatform.standardGlobals();
        globals.set("base", base.toString());
        return globals.load("local lfs = require 'lfs'\n" + chunk).invoke();
    }

    Path write(String name, String text) throws Exception {
        // Returns the file's path, which lets a test feed it straight into link creation.
        return Files.write(base.resolve(name), text.getBytes());
    }

    @Test
    void dirListsEveryNameAndEnds() throws Exception {
        // Names with a space, a single quote and a dollar sign check that paths reach the shell
        // intact.
        write("a b.txt", "");
        write("it's", "");
        write("'$5", "");
        Files.createSymbolicLink(base.resolve("link"), base.resolve("a b.txt"));

        Varargs names = run("local names = {}\n"
            + "for name in lfs.dir(base) do names[#names + 1] = name end\n"
            + "table.sort(names)\n"
            + "local _, d = lfs.dir(base)\n"
            + "local first = d:next()\n"
            + "d:close()\n"
            + "return table.concat(names, '|'), first, d:next()");
        // Sorted by byte: "'" is 0x27 and comes before "." at 0x2E, and "." precedes ".." as its
        // prefix; the listing includes both dot entries.
        assertEquals("'$5|.|..|a b.txt|it's|link", names.arg(1).tojstring());
        assertEquals("'$5", names.arg(2).tojstring());
        // After `close`, `next` returns nil.
        assertTrue(names.arg(3).isnil());

        // A missing folder gives nil and the system's error text instead of raising an error.
        Varargs missing = run("return lfs.dir(base .. '/missing')");
        assertTrue(missing.arg(1).isnil());
        assertTrue(missing.arg(2).tojstring().contains("No such file or directory"), missing.arg(2).tojstring());
    }

    @Test
    void chdirMovesRelativeScriptPaths() throws Exception {
        Files.createDirectory(base.resolve("sub"));
        write("sub/script.lua", "return 'ran in sub'");

        // After `chdir`, both `dofile` and `loadfile` find a script by a path relative to the new
        // folder.
        Varargs ran = run("assert(lfs.chdir(base .. '/sub'))\n"
            + "return dofile('script.lua'), loadfile('script.lua')()");
        assertEquals("ran in sub", ran.arg(1).tojstring());
        assertEquals("ran in sub", ran.arg(2).tojstring());

        Varargs missing = run("return lfs.chdir(base .. '/missing')");
        assertEquals(LuaValue.NIL, missing.arg(1));
        // A failed `chdir` returns nil with the full path in its message.
        assertEquals("no such directory " + base + "/missing", missing.arg(2).tojstring());
    }

    @Test
    void attributesReadStat() throws Exception {
        // Five bytes, so the size reads "5".
        write("five", "12345");

        Varargs read = run("local all = lfs.attributes(base .. '/five')\n"
            + "local count = 0\n"
            + "for _ in pairs(all) do count = count + 1 end\n"
            + "local given = {}\n"
            + "return lfs.attributes(base .. '/five', 'size'), lfs.attributes(base .. '/five', 'mode'),\n"
            + "  lfs.attributes(base, 'mode'), count, all.permissions,\n"
            + "  lfs.attributes(base .. '/five', given) == given and given.size,\n"
            + "  select(2, pcall(lfs.attributes, base, 'colour'))");
        assertEquals("5", read.arg(1).tojstring());
        assertEquals("regular file", read.arg(2).tojstring());
        assertEquals("directory", read.arg(3).tojstring());
        // One entry per attribute name, 14 in all.
        assertEquals(14, read.arg(4).toint());
        // Only the length is compared, so any permission bits the file gets still pass.
        assertEquals("-rw-r--r--".length(), read.arg(5).tojstring().length());
        // Given a table, `attributes` fills it and returns that same table.
        assertEquals("5", read.arg(6).tojstring());
        assertTrue(read.arg(7).tojstring().endsWith("invalid attribute name 'colour'"), read.arg(7).tojstring());

        // A missing file returns nil and a message naming the path.
        Varargs missing = run("return lfs.attributes(base .. '/missing', 'size')");
        assertTrue(missing.arg(1).isnil());
        assertEquals("cannot obtain information from file '" + base + "/missing': No such file or directory",
            missing.arg(2).tojstring());
    }

    @Test
    void symlinkattributesDoNotFollowTheLink() throws Exception {
        Files.createSymbolicLink(base.resolve("link"), write("file", "x"));

        // For the same link, `symlinkattributes` reports the link itself and `attributes` what it
        // points to.
        Varargs modes = run("return lfs.symlinkattributes(base .. '/link', 'mode'), lfs.attributes(base .. '/link', 'mode')");
        assertEquals("symbolic link", modes.arg(1).tojstring());
        assertEquals("regular file", modes.arg(2).tojstring());
    }

    @Test
    void mkdirAndRmdir() throws Exception {
        // A quote in the folder name checks quoting; the second `mkdir` on the same path fails.
        Varargs made = run("local path = base .. \"/it's new\"\n"
            + "return lfs.mkdir(path), lfs.mkdir(path)");
        assertTrue(Files.isDirectory(base.resolve("it's new")));
        assertEquals(LuaValue.TRUE, made.arg(1));
        assertTrue(made.arg(2).isnil());
        assertEquals("file or directory with this name already exists", made.arg(3).tojstring());

        write("it's new/inside", "x");
        write("file", "x");
        // A non-empty folder is removed whole, while a plain file is refused and left in place.
        Varargs removed = run("return lfs.rmdir(base .. \"/it's new\"), lfs.rmdir(base .. '/file')");
        assertTrue(Files.notExists(base.resolve("it's new")));
        assertEquals(LuaValue.TRUE, removed.arg(1));
        assertTrue(removed.arg(2).isnil());
        assertEquals("No such file or directory", removed.arg(3).tojstring());
        assertTrue(Files.exists(base.resolve("file")));
    }

    @Test
    void linkMakesHardAndSymbolicLinks() throws Exception {
        write("old", "x");

        Varargs linked = run("local old = base .. '/old'\n"
            + "return lfs.link(old, base .. '/hard'), lfs.link(old, base .. '/soft', true),\n"
            + "  lfs.attributes(base .. '/hard', 'ino') == lfs.attributes(old, 'ino'),\n"
            + "  lfs.symlinkattributes(base .. '/soft', 'mode'),\n"
            + "  select(2, lfs.link(base .. '/missing', base .. '/new')), select(2, lfs.link(old, base .. '/hard'))");
        assertEquals(LuaValue.TRUE, linked.arg(1));
        assertEquals(LuaValue.TRUE, linked.arg(2));
        // A hard link shares the original's inode number.
        assertEquals(LuaValue.TRUE, linked.arg(3));
        assertEquals("symbolic link", linked.arg(4).tojstring());
        // A missing source and an existing destination each give their own message.
        assertEquals("link source does not exist", linked.arg(5).tojstring());
        assertEquals("link destination does already exist", linked.arg(6).tojstring());
    }
}
