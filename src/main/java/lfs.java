/*
 * Builds the `lfs` table once per `require`: it picks the platform from the file separator, fills
 * the shared one-slot holders with that platform's command runner and checks, then wires `dir`,
 * `chdir` and wrappers of the global `dofile` and `loadfile` to those holders. A Lua call's path
 * goes through `toAbsolutePath`, which is given the current directory holder, into a function that
 * builds a command for the runner in `execute`. `initupvalue1` must run before `call`, since
 * `call` reads every library table from the stored globals.
 */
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
    /**
     * Set only by `initupvalue1`; while it is still null, `call` fails on its first `globals.get`.
     */
    LuaValue globals;
    // shared holders: one array per value, the same array handed to every function that reads it
    final LuaValue[] isUnix = new LuaValue[1];
    /**
     * Slot 0 holds the platform's script runner: a bash runner on Unix, a cmd batch runner on
     * Windows.
     */
    final LuaValue[] execute = new LuaValue[1];
    /**
     * Slot 0 holds the existence check that `dofile`, `loadfile`, `attributes`, `mkdir` and `link`
     * are handed.
     */
    final LuaValue[] exists = new LuaValue[1];
    final LuaValue[] isDirectory = new LuaValue[1];
    final LuaValue[] normalize = new LuaValue[1];
    final LuaValue[] listDirectory = new LuaValue[1];
    final LuaValue[] separator = new LuaValue[1];
    /**
     * Slot 0 is the current directory with a trailing separator, for example "/home/u/"; `chdir`
     * is handed this same array.
     */
    final LuaValue[] cwd = new LuaValue[1];
    /**
     * Keys for reading globals and for the module table's entries, made once and reused by every
     * load.
     */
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
    static final LuaValue BACKSLASH = LuaString.valueOf( "\\" );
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

    /**
     * Receives the globals table that `call` later reads libraries from and patches `dofile`,
     * `loadfile` and `splitString` into.
     */
    @Override
    public final void initupvalue1(LuaValue env)
    {
        globals = env;
    }

    @Override
    public final LuaValue call(LuaValue modname, LuaValue loaderData)
    {
        LuaValue module = LuaValue.tableOf();
        // The `string` and `os` tables and `io.open` are read once here, so replacing them in
        // globals afterwards does not reach the functions built from them.
        LuaValue string = globals.get( STRING );
        LuaValue os = globals.get( OS );
        LuaValue ioOpen = globals.get( IO ).get( OPEN );
        lfs$trim trim = new lfs$trim();
        // `splitString` goes into the globals, not into the module table.
        globals.set( SPLIT_STRING, new lfs$splitString() );

        // '/' selects the Unix branch; any other separator, such as the Windows backslash, selects
        // the Windows branch.
        boolean unix = File.separatorChar == '/';
        isUnix[0] = LuaValue.valueOf( unix );
        separator[0] = unix ? SLASH : BACKSLASH;
        // For example a user.dir of "/tmp/w" gives "/tmp/w/", and "C:\work" gives "C:\work\".
        cwd[0] = LuaValue.valueOf( System.getProperty( "user.dir" ) ).concat( separator[0] );

        // Built before the branch because both branches and the later `dir`, `chdir`, `dofile` and
        // `loadfile` take this one instance.
        lfs$toAbsolutePath toAbsolutePath = new lfs$toAbsolutePath();
        toAbsolutePath.globals = globals;
        toAbsolutePath.string = string;
        toAbsolutePath.isUnix = isUnix;
        toAbsolutePath.cwd = cwd;

        if (unix)
        {
            unix( module, string, os, ioOpen, trim, toAbsolutePath );
        }
        else
        {
            windows( module, string, os, ioOpen, trim, toAbsolutePath );
        }

        // `dir` gets the holder, not the listing function itself, which the branch has already
        // stored in slot 0.
        DirFunction dir = new DirFunction();
        dir.resolvePath = toAbsolutePath;
        dir.listDirectory = listDirectory;
        module.set( DIR, dir );

        // `chdir` shares the `cwd` array with `toAbsolutePath`, so a directory it stores in slot 0
        // changes how later relative paths resolve.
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
        // The standard `dofile` is captured before the global is replaced; reversing these two
        // steps would make the wrapper hold itself.
        dofile.baseDofile = globals.get( DOFILE );
        globals.set( DOFILE, dofile );

        LoadFileFunction loadfile = new LoadFileFunction();
        loadfile.resolvePath = toAbsolutePath;
        loadfile.fileExists = exists;
        // Same order as for `dofile`: capture the old `loadfile` first, then install the wrapper.
        loadfile.baseLoadfile = globals.get( LOADFILE );
        globals.set( LOADFILE, loadfile );

        return module;
    }

    /** Fills the holders and the module table with the functions that run bash, stat, ls, readlink, ln, mkdir and rm. */
    void unix(LuaValue module, LuaValue string, LuaValue os, LuaValue ioOpen, LuaValue trim, LuaValue toAbsolutePath)
    {
        // One runner serves every Unix function; `os.remove` and `io.open` are captured here for
        // its use.
        RunBashScript runBashScript = new RunBashScript();
        runBashScript.osLib = os;
        runBashScript.ioOpen = ioOpen;
        runBashScript.removeFn = os.get( REMOVE );
        execute[0] = runBashScript;

        // Pairs the `execute` holder with `shellAssign`, whose `name='path'` line carries a path
        // into bash with any quotes intact; every Unix function below except `link` runs through
        // it.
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
        listDirectoryLs.globals = globals;
        listDirectoryLs.stringLib = string;
        listDirectoryLs.trimFn = trim;
        listDirectory[0] = listDirectoryLs;

        AttrInternalFunction attrInternal = new AttrInternalFunction();
        attrInternal.resolvePath = toAbsolutePath;
        attrInternal.fileExists = exists;
        attrInternal.env = globals;
        attrInternal.getAttribute = runSinglePathCommand;
        // `-L` makes stat follow a symbolic link, so `attributes` describes the target and
        // `symlinkattributes` the link itself; each prefix ends in a space because a format is
        // appended directly, giving for example "stat -L --printf %s".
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
        // `link` reuses the same `shellAssign` instance and the raw `execute` holder rather than
        // the single-path runner.
        link.shellAssign = runSinglePathCommand.format;
        module.set( LINK, link );
    }

    /** Fills the holders and the module table with the functions that run cmd batch files and PowerShell. */
    void windows(LuaValue module, LuaValue string, LuaValue os, LuaValue ioOpen, LuaValue trim, LuaValue toAbsolutePath)
    {
        // One batch runner serves every Windows function; unlike the bash runner it also gets the
        // `string` library.
        RunBatchScript runBatchScript = new RunBatchScript();
        runBatchScript.stringLib = string;
        runBatchScript.osLib = os;
        runBatchScript.ioOpen = ioOpen;
        runBatchScript.removeFn = os.get( REMOVE );
        execute[0] = runBatchScript;

        // One path validity check is shared by the existence and directory checks.
        IsWindowsPathValidFunction isPathValid = new IsWindowsPathValidFunction();
        isPathValid.stringLib = string;

        IsResolvedPath isResolvedPath = new IsResolvedPath();
        isResolvedPath.isPathValid = isPathValid;
        isResolvedPath.globals = globals;
        isResolvedPath.executeArr = execute;
        exists[0] = isResolvedPath;

        IsDirectoryPowershell isDirectoryPowershell = new IsDirectoryPowershell();
        isDirectoryPowershell.isPathValid = isPathValid;
        isDirectoryPowershell.stringLib = string;
        isDirectoryPowershell.executeArr = execute;
        isDirectory[0] = isDirectoryPowershell;

        ResolvePathOrArg resolvePathOrArg = new ResolvePathOrArg();
        resolvePathOrArg.globals = globals;
        resolvePathOrArg.executeArr = execute;
        normalize[0] = resolvePathOrArg;

        ListDirectoryWindows listDirectoryWindows = new ListDirectoryWindows();
        listDirectoryWindows.globals = globals;
        listDirectoryWindows.stringLib = string;
        listDirectoryWindows.executeArr = execute;
        listDirectoryWindows.isDirectory = isDirectory;
        listDirectory[0] = listDirectoryWindows;

        // One date parser serves both `access` and `modification`.
        lfs$parseWindowsTabularDate parseWindowsTabularDate = new lfs$parseWindowsTabularDate();
        parseWindowsTabularDate.string = string;
        parseWindowsTabularDate.trim = trim;
        parseWindowsTabularDate.globals = globals;

        // Some getters serve two names: `dev` for dev and rdev, `id` for uid and gid,
        // `modification` for modification and change.
        DevFunction dev = new DevFunction();
        dev.initupvalue1( string );
        GidFunction id = new GidFunction();
        lfs$mode mode = new lfs$mode();
        mode.isDirectory = isDirectory;
        AccessFunction access = new AccessFunction();
        access.shell = execute;
        access.extractField = parseWindowsTabularDate;
        access.os = os;
        lfs$modification modification = new lfs$modification();
        modification.execute = execute;
        modification.getField = parseWindowsTabularDate;
        modification.os = os;
        lfs$size size = new lfs$size();
        size.execute = execute;
        size.globals = globals;

        // Keyed by the same 14 names as `STAT_FORMATS`, so both platforms accept the same
        // attribute names.
        LuaValue attributeGetters = LuaValue.tableOf();
        attributeGetters.set( "dev", dev );
        attributeGetters.set( "rdev", dev );
        attributeGetters.set( "ino", new InoFunction() );
        attributeGetters.set( "mode", mode );
        attributeGetters.set( "nlink", new lfs$nlink() );
        attributeGetters.set( "uid", id );
        attributeGetters.set( "gid", id );
        attributeGetters.set( "access", access );
        attributeGetters.set( "modification", modification );
        attributeGetters.set( "change", modification );
        attributeGetters.set( "size", size );
        attributeGetters.set( "permissions", new lfs$permissions() );
        attributeGetters.set( "blocks", new BlocksFunction() );
        attributeGetters.set( "blksize", new BlksizeFunction() );

        AttributesFunction attributes = new AttributesFunction();
        attributes.resolvePath = toAbsolutePath;
        attributes.fileExists = exists;
        attributes.env = globals;
        attributes.attributeGetters = attributeGetters;
        module.set( ATTRIBUTES, attributes );

        // Receives the module table itself, which by now already holds `attributes`.
        lfs$symlinkattributes$1 symlinkattributes = new lfs$symlinkattributes$1();
        symlinkattributes.initupvalue1( module );
        module.set( SYMLINKATTRIBUTES, symlinkattributes );

        WindowsMkdirFunction mkdir = new WindowsMkdirFunction();
        mkdir.resolvePath = toAbsolutePath;
        mkdir.exists = exists;
        mkdir.execute = execute;
        module.set( MKDIR, mkdir );

        lfs$rmdir$1 rmdir = new lfs$rmdir$1();
        rmdir.toAbsolutePath = toAbsolutePath;
        rmdir.isDirectory = isDirectory;
        rmdir.execute = execute;
        module.set( RMDIR, rmdir );

        WindowsLinkFunction link = new WindowsLinkFunction();
        link.resolvePath = toAbsolutePath;
        link.fileExists = exists;
        link.isDirectory = isDirectory;
        link.execute = execute;
        module.set( LINK, link );
    }

    /** An attributes function whose table maps each attribute name to the stat command that prints it. */
    static LuaValue attributes(LuaValue attrInternal, String stat)
    {
        // For example "mode" maps to "stat -L --printf %F" when `stat` is the `-L` prefix.
        LuaValue commands = LuaValue.tableOf();
        for (String[] nameAndFormat : STAT_FORMATS)
        {
            commands.set( nameAndFormat[0], stat + nameAndFormat[1] );
        }
        // Each call makes a new instance, so `attributes` and `symlinkattributes` share
        // `attrInternal` but keep separate command tables.
        lfs$attributes attributes = new lfs$attributes();
        attributes.attrInternal = attrInternal;
        attributes.commands = commands;
        return attributes;
    }
}
