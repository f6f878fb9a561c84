#!/usr/bin/perl
# Stand-in of the OS configuration backup tool: zips this node's OS configuration files into
# <workDir>/<series>_<site>_<local node>_<timestamp>.zip. The local node is cluster.localNode of
# the cluster state ($CRS_STANDIN_STATE), else this machine's short host name.
# rhposconfig.pl -backup -timestamp <t> -site <site> -workDir <dir> -series <series>
use strict;
use warnings;
use Getopt::Long;
use IO::Compress::Zip qw(zip $ZipError);

my ($backup, $ts, $site, $dir, $series);
GetOptions('backup' => \$backup, 'timestamp=s' => \$ts, 'site=s' => \$site,
           'workDir=s' => \$dir, 'series=s' => \$series)
    && $backup && $ts && $site && $dir && $series
    or die "rhposconfig.pl: usage: -backup -timestamp <t> -site <site> -workDir <dir> -series <s>\n";
my $node;
if ($ENV{CRS_STANDIN_STATE} && open(my $fh, '<', $ENV{CRS_STANDIN_STATE})) {
    while (<$fh>) { $node = $1 if /^cluster\.localNode=(\S+)/; }
}
($node = `hostname -s`) =~ s/\s+$// unless $node;
my @files = grep { -f $_ && -r $_ }
    qw(/etc/hosts /etc/resolv.conf /etc/nsswitch.conf /etc/fstab /etc/sysctl.conf
       /etc/security/limits.conf /etc/passwd /etc/group);
my $zip = "$dir/${series}_${site}_${node}_$ts.zip";
zip(\@files => $zip) or die "rhposconfig.pl: cannot write $zip: $ZipError\n";
print "$zip\n";
