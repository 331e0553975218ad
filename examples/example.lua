-- Makes a folder with a file and a link to it, lists and reads them, then moves into the folder
-- with lfs.chdir, runs a script there by its relative path, and removes it again.
local lfs = require "lfs"

local folder = "lfs-example"
assert(lfs.mkdir(folder))

local file = io.open(folder .. "/hello.txt", "w")
file:write("hello")
file:close()
assert(lfs.link(folder .. "/hello.txt", folder .. "/link.txt", true))

for name in lfs.dir(folder) do
  print(name)
end
print("size of hello.txt: " .. lfs.attributes(folder .. "/hello.txt", "size"))
print("link.txt is a " .. lfs.symlinkattributes(folder .. "/link.txt", "mode"))

file = io.open(folder .. "/greeting.lua", "w")
file:write('return "greeting.lua ran from the folder lfs.chdir moved to"')
file:close()
assert(lfs.chdir(folder))
print(dofile("greeting.lua"))

assert(lfs.chdir(".."))
assert(lfs.rmdir(folder))
