/*
 * Turns a string or number path into an absolute string: a relative path gets cwd[0] prepended,
 * and isUnix[0] picks which absolute test applies. Any other type returns nil.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class lfs$toAbsolutePath extends OneArgFunction
{
    LuaValue globals;
    LuaValue[] isUnix;
    LuaValue string;
    LuaValue[] cwd;
    static final LuaValue TYPE = LuaString.valueOf( "type" );
    static final LuaValue STRING = LuaString.valueOf( "string" );
    static final LuaValue NUMBER = LuaString.valueOf( "number" );
    static final LuaValue TOSTRING = LuaString.valueOf( "tostring" );
    static final LuaValue SUB = LuaString.valueOf( "sub" );
    static final LuaValue ONE = LuaValue.valueOf( 1 );
    static final LuaValue SLASH = LuaString.valueOf( "/" );
    static final LuaValue TWO = LuaValue.valueOf( 2 );
    static final LuaValue THREE = LuaValue.valueOf( 3 );
    static final LuaValue DRIVE_SEPARATOR = LuaString.valueOf( ":\\" );

    @Override
    public final LuaValue call(LuaValue arg)
    {
        LuaValue value = globals.get( TYPE );
        LuaValue s2 = arg;
        // Numbers are accepted too and go through tostring, so 12 becomes "12" and is then treated
        // as a relative name.
        if (!value.call( s2 ).eq_b( STRING ))
        {
            LuaValue value_1 = globals.get( TYPE );
            LuaValue s2_1 = arg;
            if (!value_1.call( s2_1 ).eq_b( NUMBER ))
            {
                return LuaValue.NIL;
            }
        }
        LuaValue ts = globals.get( TOSTRING );
        LuaValue s2_2 = arg;
        ts = ts.call( s2_2 );
        // isUnix and cwd are read through slot 0 on each call, so values stored there later take
        // effect.
        s2_2 = isUnix[0];
        if (!s2_2.toboolean())
        {
            // Absolute paths start with a drive such as "C:\"
            s2_2 = string.get( SUB );
            LuaValue s3 = ts;
            LuaValue s4 = TWO;
            LuaValue s5 = THREE;
            s2_2 = s2_2.call( s3, s4, s5 );
            // Characters 2 to 3 must be ":\"; for "docs\a" they are "oc", so the result is cwd[0]
            // followed directly by "docs\a", with no separator inserted.
            if (!s2_2.eq_b( DRIVE_SEPARATOR ))
            {
                s2_2 = cwd[0];
                LuaValue s3_1 = ts;
                ts = s2_2.concat( s3_1 );
            }
        }
        else
        {
            s2_2 = string.get( SUB );
            LuaValue s3_2 = ts;
            LuaValue s4_1 = ONE;
            LuaValue s5_1 = ONE;
            s2_2 = s2_2.call( s3_2, s4_1, s5_1 );
            // On Unix only a leading "/" marks an absolute path: "a/b" becomes cwd[0] joined with
            // "a/b", while "/a" is returned unchanged.
            if (!s2_2.eq_b( SLASH ))
            {
                s2_2 = cwd[0];
                LuaValue s3_3 = ts;
                ts = s2_2.concat( s3_3 );
            }
        }
        return ts;
    }
}
