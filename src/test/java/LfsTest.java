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
    @TempDir
    Path base;

    /** Runs the chunk after `local lfs = require "lfs"`, with the temporary folder in `base`. */
    Varargs run(String chunk) {
        Globals globals = JsePlatform.standardGlobals();
        globals.set("base", base.toString());
        return globals.load("local lfs = require 'lfs'\n" + chunk).invoke();
    }

    Path write(String name, String text) throws Exception {
        return Files.write(base.resolve(name), text.getBytes());
    }

    @Test
    void dirListsEveryNameAndEnds() throws Exception {
        write("a b.txt", "");
        write("it's", "");
        Files.createSymbolicLink(base.resolve("link"), base.resolve("a b.txt"));

        Varargs names = run("local names = {}\n"
            + "for name in lfs.dir(base) do names[#names + 1] = name end\n"
            + "table.sort(names)\n"
            + "local _, d = lfs.dir(base)\n"
            + "local first = d:next()\n"
            + "d:close()\n"
            + "return table.concat(names, '|'), first, d:next()");
        assertEquals(".|..|a b.txt|it's|link", names.arg(1).tojstring());
        assertEquals(".", names.arg(2).tojstring());
        assertTrue(names.arg(3).isnil());

        Varargs missing = run("return lfs.dir(base .. '/missing')");
        assertTrue(missing.arg(1).isnil());
        assertTrue(missing.arg(2).tojstring().contains("No such file or directory"), missing.arg(2).tojstring());
    }

    @Test
    void chdirMovesRelativeScriptPaths() throws Exception {
        Files.createDirectory(base.resolve("sub"));
        write("sub/script.lua", "return 'ran in sub'");

        Varargs ran = run("assert(lfs.chdir(base .. '/sub'))\n"
            + "return dofile('script.lua'), loadfile('script.lua')()");
        assertEquals("ran in sub", ran.arg(1).tojstring());
        assertEquals("ran in sub", ran.arg(2).tojstring());

        Varargs missing = run("return lfs.chdir(base .. '/missing')");
        assertEquals(LuaValue.NIL, missing.arg(1));
        assertEquals("no such directory " + base + "/missing", missing.arg(2).tojstring());
    }
}
