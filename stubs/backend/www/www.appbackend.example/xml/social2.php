<?xml version="1.0" encoding="utf-8"?>
<social>
	<link><name>website</name><url>http://www.appbackend.example/</url><title>Official website</title></link>
	<link><name>twitter</name><url>http://twitter.com/sampleartist</url><title>Twitter</title></link>
	<link><name>facebook</name><url>http://www.facebook.com/sampleartist</url><title>Facebook</title></link>
	<link><name>call_me</name><url>tel:5550100</url><title>Call the office</title></link>
	<link><name>email_me</name><url>mailto:office@appbackend.example</url><title>Write to us</title></link>
</social>
