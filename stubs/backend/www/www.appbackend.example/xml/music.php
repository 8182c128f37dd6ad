<?xml version="1.0" encoding="utf-8"?>
<musics>
	<music><title>First Light</title><url>http://www.appbackend.example/music/first_light.wav</url><length>215.5</length><artwork>http://www.appbackend.example/music/first_light.png</artwork><buyurl></buyurl></music>
	<music><title>Night Drive ($1 single)</title><url>http://www.appbackend.example/music/night_drive.wav</url><length>184</length><artwork>http://www.appbackend.example/music/night_drive.png</artwork><buyurl></buyurl></music>
	<music><title>Unreleased Demo</title><url>http://www.appbackend.example/music/demo.wav</url><length></length><artwork>http://www.appbackend.example/music/demo.png</artwork><buyurl>http://www.appbackend.example/store/demo</buyurl></music>
</musics>
