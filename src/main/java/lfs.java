import java.io.File;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;

/**
 * The `lfs` module. `require "lfs"` loads this class, hands it the globals through `initupvalue1`
 * and calls it. It decides once whether it runs on Unix or Windows, makes the platform's functions,
 * fills the shared holders with them and returns the module table.
 */
public class lfs extends TwoArgFunction
{
    LuaValue globals;
    // shared holders: one array per value, the same array handed to every function that reads it
    final LuaValue[] isUnix = new LuaValue[1];
    final LuaValue[] execute = new LuaValue[1];
    final LuaValue[] exists = new LuaValue[1];
    final LuaValue[] isDirectory = new LuaValue[1];
    final LuaValue[] normalize = new LuaValue[1];
    final LuaValue[] listDirectory = new LuaValue[1];
    final LuaValue[] separator = new LuaValue[1];
    final LuaValue[] cwd = new LuaValue[1];
    static final LuaValue STRING = LuaString.valueOf( "string" );
    static final LuaValue OS = LuaString.valueOf( "os" );
    static final LuaValue IO = LuaString.valueOf( "io" );
    static final LuaValue OPEN = LuaString.valueOf( "open" );
    static final LuaValue REMOVE = LuaString.valueOf( "remove" );
    static final LuaValue SPLIT_STRING = LuaString.valueOf( "splitString" );
    static final LuaValue DOFILE = LuaString.valueOf( "dofile" );
    static final LuaValue LOADFILE = LuaString.valueOf( "loadfile" );
    static final LuaValue DIR = LuaString.valueOf( "dir" );
    static final LuaValue CHDIR = LuaString.valueOf( "chdir" );
    static final LuaValue SLASH = LuaString.valueOf( "/" );
    static final LuaValue ATTRIBUTES = LuaString.valueOf( "attributes" );
    static final LuaValue SYMLINKATTRIBUTES = LuaString.valueOf( "symlinkattributes" );
    static final LuaValue MKDIR = LuaString.valueOf( "mkdir" );
    static final LuaValue RMDIR = LuaString.valueOf( "rmdir" );
    static final LuaValue LINK = LuaString.valueOf( "link" );
    // attribute name and GNU stat's format for it
    static final String[][] STAT_FORMATS = {
        { "dev", "%d" }, { "rdev", "%r" }, { "ino", "%i" }, { "mode", "%F" }, { "nlink", "%h" },
        { "uid", "%u" }, { "gid", "%g" }, { "access", "%X" }, { "modification", "%Y" },
        { "change", "%Z" }, { "size", "%s" }, { "permissions", "%A" }, { "blocks", "%b" },
        { "blksize", "%o" } };

    @Override
    public final void initupvalue1(LuaValue env)
    {
        globals = env;
    }

    @Override
    public final LuaValue call(LuaValue modname, LuaValue loaderData)
    {
        LuaValue module = LuaValue.tableOf();
        LuaValue string = globals.get( STRING );
        LuaValue os = globals.get( OS );
        lfs$trim trim = new lfs$trim();
        globals.set( SPLIT_STRING, new lfs$splitString() );

        isUnix[0] = LuaValue.valueOf( File.separatorChar == '/' );
        separator[0] = SLASH;
        cwd[0] = LuaValue.valueOf( System.getProperty( "user.dir" ) ).concat( separator[0] );

        lfs$toAbsolutePath toAbsolutePath = new lfs$toAbsolutePath();
        toAbsolutePath.globals = globals;
        toAbsolutePath.string = string;
        toAbsolutePath.isUnix = isUnix;
        toAbsolutePath.cwd = cwd;

        RunBashScript runBashScript = new RunBashScript();
        runBashScript.osLib = os;
        runBashScript.ioLib = globals.get( IO ).get( OPEN );
        runBashScript.removeFn = os.get( REMOVE );
        execute[0] = runBashScript;

        lfs$runSinglePathCommand runSinglePathCommand = new lfs$runSinglePathCommand();
        runSinglePathCommand.execute = execute;
        runSinglePathCommand.format = new lfs$shellAssign();

        StatTypeKnown statTypeKnown = new StatTypeKnown();
        statTypeKnown.execute = runSinglePathCommand;
        exists[0] = statTypeKnown;

        IsDirectoryStat isDirectoryStat = new IsDirectoryStat();
        isDirectoryStat.execute = runSinglePathCommand;
        isDirectory[0] = isDirectoryStat;

        ReadlinkFunction readlink = new ReadlinkFunction();
        readlink.shell = runSinglePathCommand;
        normalize[0] = readlink;

        ListDirectoryLs listDirectoryLs = new ListDirectoryLs();
        listDirectoryLs.execute = runSinglePathCommand;
        listDirectoryLs.utils = globals;
        listDirectoryLs.stringLib = string;
        listDirectoryLs.trimFn = trim;
        listDirectory[0] = listDirectoryLs;

        AttrInternalFunction attrInternal = new AttrInternalFunction();
        attrInternal.normalizePath = toAbsolutePath;
        attrInternal.fileExists = exists;
        attrInternal.env = globals;
        attrInternal.getAttribute = runSinglePathCommand;
        module.set( ATTRIBUTES, attributes( attrInternal, "stat -L --printf " ) );
        module.set( SYMLINKATTRIBUTES, attributes( attrInternal, "stat --printf " ) );

        lfs$mkdir mkdir = new lfs$mkdir();
        mkdir.toAbsolutePath = toAbsolutePath;
        mkdir.exists = exists;
        mkdir.execute = runSinglePathCommand;
        module.set( MKDIR, mkdir );

        lfs$rmdir rmdir = new lfs$rmdir();
        rmdir.toAbsolutePath = toAbsolutePath;
        rmdir.isDirectory = isDirectory;
        rmdir.execute = runSinglePathCommand;
        module.set( RMDIR, rmdir );

        UnixLinkFunction link = new UnixLinkFunction();
        link.resolvePath = toAbsolutePath;
        link.fileExists = exists;
        link.execute = execute;
        link.shellAssign = runSinglePathCommand.format;
        module.set( LINK, link );

        DirFunction dir = new DirFunction();
        dir.resolvePath = toAbsolutePath;
        dir.listDirectory = listDirectory;
        module.set( DIR, dir );

        ChdirFunction chdir = new ChdirFunction();
        chdir.resolvePath = toAbsolutePath;
        chdir.isDirectory = isDirectory;
        chdir.currentDir = cwd;
        chdir.normalize = normalize;
        chdir.separator = separator;
        module.set( CHDIR, chdir );

        // a relative script path follows lfs.chdir
        DoFileFunction dofile = new DoFileFunction();
        dofile.resolvePath = toAbsolutePath;
        dofile.fileExists = exists;
        dofile.baseDofile = globals.get( DOFILE );
        globals.set( DOFILE, dofile );

        LoadFileFunction loadfile = new LoadFileFunction();
        loadfile.resolvePath = toAbsolutePath;
        loadfile.fileExists = exists;
        loadfile.baseLoadfile = globals.get( LOADFILE );
        globals.set( LOADFILE, loadfile );

        return module;
    }

    /** An attributes function whose table maps each attribute name to the stat command that prints it. */
    static LuaValue attributes(LuaValue attrInternal, String stat)
    {
        LuaValue commands = LuaValue.tableOf();
        for (String[] nameAndFormat : STAT_FORMATS)
        {
            commands.set( nameAndFormat[0], stat + nameAndFormat[1] );
        }
        lfs$attributes attributes = new lfs$attributes();
        attributes.attrInternal = attrInternal;
        attributes.commands = commands;
        return attributes;
    }
}
