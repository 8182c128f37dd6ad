<?xml version="1.0" encoding="utf-8"?>
<app>
	<link>http://www.appbackend.example/app</link>
	<tab><name>home</name><guid>h1</guid><title>Home</title><icon>http://www.appbackend.example/img/home.png</icon></tab>
	<tab><name>bio</name><guid>b1</guid><title>Bio</title><icon>http://www.appbackend.example/img/bio.png</icon></tab>
	<tab><name>photos</name><guid>p1</guid><title>Photos</title><icon>http://www.appbackend.example/img/photos.png</icon></tab>
	<tab><name>events</name><guid>e1</guid><title>Events</title><icon>http://www.appbackend.example/img/events.png</icon></tab>
	<tab><name>feeds</name><guid>f1</guid><title>News</title><icon>http://www.appbackend.example/img/feeds.png</icon></tab>
	<tab><name>music</name><guid>m1</guid><title>Music</title><icon>http://www.appbackend.example/img/music.png</icon></tab>
	<tab><name>video</name><guid>v1</guid><title>Videos</title><icon>http://www.appbackend.example/img/video.png</icon></tab>
	<tab><name>pages</name><guid>about</guid><title>About</title><icon>http://www.appbackend.example/img/pages.png</icon></tab>
	<tab><name>links</name><guid>shop</guid><title>Links</title><icon>http://www.appbackend.example/img/links.png</icon></tab>
</app>
