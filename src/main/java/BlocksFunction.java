/*
 * Supplies the blocks attribute as the constant 0, ignoring the argument it receives.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/** lfs.attributes.blocks implementation. */
public class BlocksFunction extends OneArgFunction {
    static final LuaValue ZERO = LuaValue.valueOf(0);

    @Override
    public LuaValue call(LuaValue attrs) {
        return ZERO;
    }
}
