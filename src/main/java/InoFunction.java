/*
 * Supplies the ino attribute as the constant 0 for any file argument.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/** `lfs.attributes.ino` implementation. */
public class InoFunction extends OneArgFunction {
    static final LuaValue ZERO = LuaValue.valueOf(0);

    @Override
    public LuaValue call(LuaValue file) {
        return ZERO;
    }
}
