<?xml version="1.0" encoding="utf-8"?>
<events>
	<event><title>Spring tour opening</title><venue>Town Hall ($5 door)</venue><date>2001-04-14</date><info>Doors at 7 pm.</info></event>
	<event><title>Festival night</title><venue>Riverside Park</venue><date>2099-07-02</date><info>Open air, all ages.</info></event>
	<event><title>Album release show</title><venue>The Loft</venue><date>2099-09-20</date><info>New songs live.</info></event>
</events>
