<?xml version="1.0" encoding="utf-8"?>
<photos>
	<photo><name>On stage ($5 night)</name><url>http://www.appbackend.example/photos/stage.png</url><thumbnailurl>http://www.appbackend.example/photos/stage.png</thumbnailurl><height>90</height><width>120</width></photo>
	<photo><name>Backstage</name><url>http://www.appbackend.example/photos/backstage.png</url><thumbnailurl>http://www.appbackend.example/photos/backstage.png</thumbnailurl><height>90</height><width>120</width></photo>
	<photo><name>Studio</name><url>http://www.appbackend.example/photos/studio.png</url><thumbnailurl>http://www.appbackend.example/photos/studio.png</thumbnailurl><height>90</height><width>120</width></photo>
</photos>
