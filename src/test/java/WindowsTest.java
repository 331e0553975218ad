import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/** The Windows side's logic that runs no command. */
class WindowsTest {

    @Test
    void parseWindowsTabularDateGivesOsTimeTheWholeDate() {
        Globals globals = JsePlatform.standardGlobals();
        lfs$parseWindowsTabularDate parse = new lfs$parseWindowsTabularDate();
        parse.string = globals.get("string");
        parse.trim = new lfs$trim();
        parse.globals = globals;
        globals.set("parse", parse);

        Varargs parsed = globals.load("local date = parse('\\nLastWriteTime : 01.02.2024 13:45:30\\n\\n', 'LastWriteTime')\n"
            + "return os.time(date) == os.time{year=2024, month=2, day=1, hour=13, min=45, sec=30},\n"
            + "  parse('Mode : d-----', 'LastWriteTime'), parse('LastWriteTime : 1.2.2024 13:45:30', 'LastWriteTime')").invoke();
        assertEquals(LuaValue.TRUE, parsed.arg(1));
        assertEquals(LuaValue.NIL, parsed.arg(2));
        assertEquals(LuaValue.NIL, parsed.arg(3));
    }

    /** True for a path ending in one of the given names. */
    static LuaValue endsWith(String... names) {
        return new OneArgFunction() {
            public LuaValue call(LuaValue path) {
                return valueOf(Arrays.stream(names).anyMatch(path.tojstring()::endsWith));
            }
        };
    }

    @Test
    void mklinkNamesTheLinkThenItsTarget() {
        List<String> commands = new ArrayList<>();
        WindowsLinkFunction link = new WindowsLinkFunction();
        link.resolvePath = new OneArgFunction() {
            public LuaValue call(LuaValue path) {
                return valueOf("C:\\" + path.tojstring());
            }
        };
        link.fileExists = new LuaValue[] {endsWith("old", "folder")};
        link.isDirectory = new LuaValue[] {endsWith("folder")};
        link.execute = new LuaValue[] {new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                commands.add(args.arg1().tojstring());
                return TRUE;
            }
        }};

        link.call(LuaValue.valueOf("old"), LuaValue.valueOf("new"));
        link.call(LuaValue.valueOf("old"), LuaValue.valueOf("new"), LuaValue.TRUE);
        link.call(LuaValue.valueOf("folder"), LuaValue.valueOf("new"), LuaValue.TRUE);
        assertEquals(Arrays.asList("mklink /H \"C:\\new\" \"C:\\old\"", "mklink \"C:\\new\" \"C:\\old\"",
            "mklink /D \"C:\\new\" \"C:\\folder\""), commands);
    }
}
