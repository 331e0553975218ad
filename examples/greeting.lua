return "greeting.lua ran from the folder lfs.chdir moved to"
