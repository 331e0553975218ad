/*
 * Supplies the gid attribute as the constant 0 for any argument.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class GidFunction extends OneArgFunction {
    
    static final LuaValue ZERO = LuaValue.valueOf(0);
    
    @Override
    public LuaValue call(LuaValue attrs) {
        return ZERO;
    }
    
}
