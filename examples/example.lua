-- Lists this folder with lfs.dir, then moves into it with lfs.chdir and runs a script by its relative path.
local lfs = require "lfs"

for name in lfs.dir("examples") do
  print(name)
end

assert(lfs.chdir("examples"))
print(dofile("greeting.lua"))
